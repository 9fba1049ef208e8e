package jp.solveren.android.sdk;

import android.app.Activity;
import android.os.Handler;

import java.util.List;

import jp.solveren.android.sdk.app.GpuNameReporter;
import jp.solveren.android.sdk.core.api.user.AccountType;
import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.model.live.camera.CameraUsagePolicy;
import jp.solveren.android.sdk.model.api.user.User;
import jp.solveren.android.sdk.program.EntrypointStream;
import jp.solveren.android.sdk.program.Program;
import jp.solveren.android.sdk.program.ProgramThread;
import jp.solveren.android.sdk.ui.container.PopupContainer;
import jp.solveren.android.sdk.ui.container.ViewFlipperScreen;
import jp.solveren.android.sdk.ui.login.LoginFlowView;

/**
 * The SDK's entry point for the game: it holds the session of the game's client, shows the SDK's
 * screens over the game (sign-in, live create, live menu), builds the publisher once a program is
 * ready, and tells the event listener what happens.
 */
public final class NicoNico implements GpuNameReporter.ScreenListener {
    public enum ConfigurationMode {
        Debug,
        Release
    }

    /** Told when sign-in ends: the user, or null when nobody signed in. */
    public interface AuthenticationCompletionHandler {
        void onComplete(NicoNicoUser user);
    }

    private static final String VERSION = "1.0.0";
    /**
     * Created when the class loads; initialize fills in this one instance, and a second call
     * replaces its activity and features.
     */
    private static final NicoNico sharedInstance = new NicoNico();

    private final NicoNicoCamera camera = new NicoNicoCamera();
    private Activity activity;
    private NicoNicoFeatures features = new NicoNicoFeatures();
    private NicoNicoEventListener eventListener;
    private NicoNicoPublisher publisher;
    private boolean viewVisible;
    /**
     * Package-private so other classes here can set it; this class only reads it.
     */
    boolean childViewVisible;

    private NicoNico() {
    }

    public static NicoNico getSharedInstance() {
        return sharedInstance;
    }

    /**
     * Starts a session of the game's OAuth client; before this only getVersion may be called.
     */
    public static void initialize(Activity activity, String clientId, String clientSecret, NicoNicoFeatures features) {
        GpuNameReporter.getInstance().initialize(activity, clientId, clientSecret);
        sharedInstance.activity = activity;
        sharedInstance.features = features;
        // Until the camera has an activity, its support checks report false.
        sharedInstance.camera.setActivity(activity);
    }

    private SessionContext getSession() {
        return GpuNameReporter.getInstance().getSession();
    }

    public final void setConfigurationMode(ConfigurationMode mode) {
        GpuNameReporter.getInstance().setReleaseMode(mode == ConfigurationMode.Release);
    }

    public final void setEventListener(NicoNicoEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public final String getVersion() {
        return VERSION;
    }

    public final NicoNicoFeatures getFeatures() {
        return features;
    }

    public final NicoNicoCamera getCamera() {
        return camera;
    }

    /** The signed-in user, or null. */
    public final NicoNicoUser getCurrentUser() {
        User user = getSession().getSession().getUser();
        return user == null ? null : new NicoNicoUser(user.getId(), user.getNickname(), user.getAccountType() == AccountType.PREMIUM);
    }

    /** Signs out: the session forgets its user and tokens. */
    public final void destroySession() {
        GpuNameReporter.getInstance().setLoggedIn(false);
    }

    /**
     * Shows the sign-in flow unless a user is signed in already, in which case the handler is told
     * at once.
     */
    public final void authenticateWithCompletionHandler(final AuthenticationCompletionHandler handler) {
        // When someone is signed in, the handler runs at once on the calling thread; otherwise it
        // runs when the flow ends, with null if nobody signed in.
        NicoNicoUser user = getCurrentUser();
        if (user != null) {
            handler.onComplete(user);
            return;
        }
        showFlow(new LoginFlowView(activity, getSession()), new Runnable() {
            @Override
            public void run() {
                handler.onComplete(getCurrentUser());
            }
        });
    }

    /**
     * Opens the live-create flow with the game's title, description and locked tags.
     */
    public final boolean showPublishViewWithTitle(String title, String description, List<String> uneditableTags) {
        getSession().getLiveCreation().getSettings().set(title, description, uneditableTags);
        jp.solveren.android.sdk.ui.livecreate.LiveCreateView view =
                new jp.solveren.android.sdk.ui.livecreate.LiveCreateView(activity, getSession());
        view.setDismissListener(new jp.solveren.android.sdk.ui.livecreate.LiveCreateView.LiveCreateResultListener() {
            @Override
            public void onLiveInfoReady(Program program, ProgramThread thread, EntrypointStream stream) {
                NicoNico.this.onLiveInfoReady(program, thread, stream);
            }
        });
        // the device's camera policy, as the live menu has it
        view.applyCameraState(new CameraUsagePolicy(!camera.isVideoRecordingSupported()));
        showFlow(view, null);
        // Always true, unlike showPublishMenu.
        return true;
    }

    /**
     * Shows a flow over the game in a popup that tells the event listener of its showing and
     * hiding. The flow's end dismisses the popup; a popup dismissed otherwise (a touch outside it)
     * ends the flow the same way. Either way onEnd, if given, runs before the view is hidden.
     */
    private void showFlow(ViewFlipperScreen flow, final Runnable onEnd) {
        // new Handler() binds to the calling thread's looper, so flows must be shown from a thread
        // that has one.
        final PopupContainer popup = new PopupContainer(activity, new Handler(), flow);
        popup.setScreenListener(this);
        final PopupContainer.PopupShowCallback end = new PopupContainer.PopupShowCallback() {
            @Override
            public void onClose() {
                popup.dismiss();
                if (onEnd != null) {
                    onEnd.run();
                }
            }
        };
        // this listener takes the place of the popup's own, so the flow's end dismisses the popup here
        flow.setDismissListener(end);
        popup.setCallback(new GpuNameReporter.PopupCallback() {
            @Override
            public void onDismissed() {
                // after the flow's own end the view is hidden already
                if (viewVisible) {
                    // Replays the close events around onEnd as a flow's own end would, so the
                    // listener still sees will-hide, then did-hide.
                    onScreenCloseRequested();
                    end.onClose();
                    onScreenClosed();
                }
            }
        });
        popup.show();
    }

    /**
     * Shows the live menu over the game while broadcasting.
     */
    public final boolean showPublishMenu() {
        // False until a live-create flow has produced a publisher, and again once that broadcast
        // stops.
        if (publisher == null) {
            return false;
        }
        new PublishMenu(this, activity, publisher, eventListener).show();
        return true;
    }

    /** A stopped broadcast's publisher is dropped, so the live menu is not offered for it. */
    final void onPublishingFinished(NicoNicoPublisher stopped) {
        // Compared by identity so a late stop from an older publisher does not drop a newer one.
        if (publisher == stopped) {
            publisher = null;
        }
    }

    public final boolean isViewVisible() {
        return viewVisible;
    }

    public final boolean isChildViewVisible() {
        return childViewVisible;
    }

    /**
     * The live-create flow's end: the program is ready, so its publisher is built and handed to the
     * listener.
     */
    public final void onLiveInfoReady(Program program, ProgramThread thread, EntrypointStream stream) {
        // A new publisher replaces any earlier one. The event listener must be set by now; it and
        // the screen callbacks below call it without a null check.
        publisher = new NicoNicoPublisher(getSession(), camera, eventListener, program, thread, stream);
        eventListener.niconicoReadyForPublishing(publisher);
    }

    @Override
    public final void onScreenShowStarted() {
        // viewVisible changes before the listener is told, so the listener reads the new state.
        viewVisible = true;
        eventListener.niconicoWillShowView();
    }

    @Override
    public final void onScreenShowFinished() {
        eventListener.niconicoDidShowView();
    }

    @Override
    public final void onScreenCloseRequested() {
        eventListener.niconicoWillHideView();
    }

    @Override
    public final void onScreenClosed() {
        viewVisible = false;
        eventListener.niconicoDidHideView();
    }
}
