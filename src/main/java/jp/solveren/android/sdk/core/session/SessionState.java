/*
 * Groups the screen state the session shares: a busy flag, the view-check state starting as
 * UNCHECKED, and three nested holders for media choices, login and Twitter sharing. The holders
 * are created once and always returned as the same objects, so screens change them in place. Only
 * busy is volatile; the other fields are read and written without locking.
 */
package jp.solveren.android.sdk.core.session;

import jp.solveren.android.sdk.core.common.state.ViewCheckState;

/**
 * The mutable state of the session that the screens share.
 */
public final class SessionState {

    /**
     * Volatile, so a value set on one thread is seen by the next isBusy call on another, such as a
     * click handler.
     */
    private volatile boolean busy;

    private ViewCheckState viewCheckState = ViewCheckState.UNCHECKED;

    /**
     * Final and returned by reference, so every caller of getMediaSettings reads and writes the
     * same instance.
     */
    private final MediaSettings mediaSettings = new MediaSettings();

    private final Account account = new Account();

    private final ShareSettings shareSettings = new ShareSettings();

    /**
     * True while a dialog or a request holds the screen; guarded clicks are ignored then.
     */
    public final boolean isBusy() {
        return this.busy;
    }

    public final void setBusy(boolean busy) {
        this.busy = busy;
    }

    public final ViewCheckState getViewCheckState() {
        return this.viewCheckState;
    }

    public final void setViewCheckState(ViewCheckState viewCheckState) {
        this.viewCheckState = viewCheckState;
    }

    public final MediaSettings getMediaSettings() {
        return this.mediaSettings;
    }

    public final Account getAccount() {
        return this.account;
    }

    public final ShareSettings getShareSettings() {
        return this.shareSettings;
    }

    /**
     * Camera and microphone choices of the live-create form, read by the publisher.
     */
    public static final class MediaSettings {

        /**
         * Camera, microphone and front camera all start enabled, so a new form asks for both media
         * with the front camera until a setter changes them.
         */
        private boolean cameraEnabled = true;

        private boolean micEnabled = true;

        private boolean frontCameraPreferred = true;

        public final boolean isCameraEnabled() {
            return this.cameraEnabled;
        }

        public final void setCameraEnabled(boolean cameraEnabled) {
            this.cameraEnabled = cameraEnabled;
        }

        public final boolean isMicEnabled() {
            return this.micEnabled;
        }

        public final void setMicEnabled(boolean micEnabled) {
            this.micEnabled = micEnabled;
        }

        public final boolean isFrontCameraPreferred() {
            return this.frontCameraPreferred;
        }

        public final void setFrontCameraPreferred(boolean frontCameraPreferred) {
            this.frontCameraPreferred = frontCameraPreferred;
        }
    }

    public static final class Account {

        /**
         * False until setLoggedIn(true) is called.
         */
        private boolean loggedIn;

        public final boolean isLoggedIn() {
            return this.loggedIn;
        }

        public final void setLoggedIn(boolean loggedIn) {
            this.loggedIn = loggedIn;
        }
    }

    public static final class ShareSettings {

        /**
         * Starts off; TwitterTokenStore.save sets it to true on the ShareSettings that store was
         * given.
         */
        private boolean twitterOn;

        public final boolean isTwitterOn() {
            return this.twitterOn;
        }

        public final void setTwitterOn(boolean twitterOn) {
            this.twitterOn = twitterOn;
        }
    }
}
