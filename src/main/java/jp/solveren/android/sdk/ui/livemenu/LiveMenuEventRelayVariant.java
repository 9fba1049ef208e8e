/*
 * Second LiveMenuView listener with the same forwarding as LiveMenuEventRelay: events go to the
 * LiveMenu owner's listener and are dropped when it is null. It differs only in the objects it
 * wires in. Publish stop and start pass VariantPublishStopCallback and
 * VariantPublishStartCallback, and the stop confirmation dialog uses
 * VariantConfirmStopClickListener and VariantCancelStopClickListener.
 */
package jp.solveren.android.sdk.ui.livemenu;

import android.content.Context;

import jp.solveren.android.sdk.R;
import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.ui.dialog.DialogFactory;

final class LiveMenuEventRelayVariant implements LiveMenuView.LiveMenuViewListener {
    /**
     * The owner supplies both the listener read on every event and the portrait menu whose camera
     * toggle publish requests disable.
     */
    final LiveMenu owner;
    final Context context;
    /**
     * context and liveContext are used only to build the stop confirmation dialog.
     */
    final SessionContext liveContext;

    LiveMenuEventRelayVariant(LiveMenu owner, Context context, SessionContext liveContext) {
        this.owner = owner;
        this.context = context;
        this.liveContext = liveContext;
    }

    @Override
    public final void onCameraPreviewPositioned(int x, int y, int width, int height) {
        if (owner.listener != null) {
            // Preview coordinates pass through unchanged; LiveMenuView has already made them
            // relative to the content surface.
            owner.listener.onCameraPreviewPositioned(x, y, width, height);
        }
    }

    @Override
    public final void onMenuShown() {
        if (owner.listener != null) {
            owner.listener.onMenuShown();
        }
    }

    @Override
    public final void onMenuHidden() {
        if (owner.listener != null) {
            owner.listener.onMenuHidden();
        }
    }

    @Override
    public final void onMenuDismissed() {
        if (owner.listener != null) {
            owner.listener.onMenuDismissed();
        }
    }

    @Override
    public final void onPublishStopRequested() {
        if (owner.listener != null) {
            // The toggle is turned off only when a listener is there to take the request; turning
            // it back on is left to the callback passed along.
            owner.portraitMenu.setCameraToggleEnabled(false);
            owner.listener.stopPublish(new VariantPublishStopCallback(this));
        }
    }

    @Override
    public final void onPublishStartRequested() {
        if (owner.listener != null) {
            // Starting disables the toggle on the main menu view, as stopping does.
            owner.portraitMenu.setCameraToggleEnabled(false);
            owner.listener.startPublish(new VariantPublishStartCallback(this));
        }
    }

    @Override
    public final void onStopConfirmRequested() {
        // The dialog opens with no listener check; the confirm and cancel handlers get this relay
        // so they can reach the owner.
        DialogFactory.create(context, liveContext, R.string.niconico_sdk_prefix_livemenuview_stop_publish_confirmation, new VariantConfirmStopClickListener(this)).setCancelListener(new VariantCancelStopClickListener(this)).show();
    }

    @Override
    public final void onCameraToggled() {
        if (owner.listener != null) {
            owner.listener.onCameraToggled();
        }
    }

    @Override
    public final void onMicToggled() {
        if (owner.listener != null) {
            owner.listener.onMicToggled();
        }
    }

    @Override
    public final void onCommentToggled() {
        if (owner.listener != null) {
            owner.listener.onCommentToggled();
        }
    }

    @Override
    public final void onPauseRequested() {
        if (owner.listener != null) {
            owner.listener.onPause();
        }
    }

    @Override
    public final void onPlayRequested() {
        if (owner.listener != null) {
            owner.listener.onPlay();
        }
    }

    @Override
    public final void onCommentListOpened() {
        if (owner.listener != null) {
            owner.listener.onCommentListOpened();
        }
    }

    @Override
    public final void onCommentListClosed() {
        if (owner.listener != null) {
            owner.listener.onCommentListClosed();
        }
    }

    @Override
    public final void onQualitySelected(int position) {
        if (owner.listener != null) {
            // LiveMenu.qualityModeAt turns the list position into the mode the listener receives.
            owner.listener.onQualitySelected(LiveMenu.qualityModeAt(position));
        }
    }

    @Override
    public final void onCloseRequested() {
        // Close does not depend on the listener: the owner shows its retry view directly.
        owner.showRetryView();
    }

    @Override
    public final void onCameraPreviewShown() {
        if (owner.listener != null) {
            owner.listener.onCameraPreviewShown();
        }
    }

    @Override
    public final void onCameraPreviewHidden() {
        if (owner.listener != null) {
            owner.listener.onCameraPreviewHidden();
        }
    }

    @Override
    public final void onVolumeChanged(int value) {
        if (owner.listener != null) {
            // The int is divided by 100 as a float before forwarding, so 40 becomes 0.4f.
            owner.listener.setVolume((float)value / 100);
        }
    }
}
