/*
 * Adapter that receives every LiveMenuView event and forwards it to the LiveMenu owner's listener,
 * dropping the event when that listener is null. Most events pass through unchanged. Publish start
 * and stop disable the portrait menu's camera toggle and hand the listener a callback that turns
 * it back on. The stop confirmation opens a dialog, close shows the retry view, and quality and
 * volume values are converted before forwarding.
 */
package jp.solveren.android.sdk.ui.livemenu;

import android.content.Context;

import jp.solveren.android.sdk.R;
import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.ui.dialog.DialogFactory;

final class LiveMenuEventRelay implements LiveMenuView.LiveMenuViewListener {
    final LiveMenu owner;
    /**
     * context and liveContext are kept only to build the stop confirmation dialog.
     */
    final Context context;
    final SessionContext liveContext;

    LiveMenuEventRelay(LiveMenu owner, Context context, SessionContext liveContext) {
        this.owner = owner;
        this.context = context;
        this.liveContext = liveContext;
    }

    @Override
    public final void onCameraPreviewPositioned(int x, int y, int width, int height) {
        if (owner.listener != null) {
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
        // The toggle is disabled only when a listener exists to take the request, and it stays
        // disabled until that listener invokes the PublishStopCallback.
        if (owner.listener != null) {
            owner.portraitMenu.setCameraToggleEnabled(false);
            owner.listener.stopPublish(new PublishStopCallback(this));
        }
    }

    @Override
    public final void onPublishStartRequested() {
        if (owner.listener != null) {
            // Same disabling as for stop; PublishStartCallback re-enables the toggle.
            owner.portraitMenu.setCameraToggleEnabled(false);
            owner.listener.startPublish(new PublishStartCallback(this));
        }
    }

    @Override
    public final void onStopConfirmRequested() {
        // There is no listener check here, so the dialog always opens; the null check happens in
        // ConfirmStopClickListener when the user confirms.
        DialogFactory.create(context, liveContext, R.string.niconico_sdk_prefix_livemenuview_stop_publish_confirmation, new ConfirmStopClickListener(this)).setCancelListener(new CancelStopClickListener(this)).show();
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
            // The list position is mapped to a quality mode by LiveMenu before forwarding.
            owner.listener.onQualitySelected(LiveMenu.qualityModeAt(position));
        }
    }

    @Override
    public final void onCloseRequested() {
        // Close goes to the owner directly and does not need a listener.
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
            // The int is divided by 100 as a float, so 75 becomes 0.75f and 100 becomes 1.0f.
            owner.listener.setVolume((float)value / 100);
        }
    }
}
