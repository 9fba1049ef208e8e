package jp.solveren.android.sdk.ui.livemenu;

/**
 * Callbacks of the live menu's host.
 */
public final class LiveMenuCallbacks {
    /**
     * Not instantiable; the class only holds the Callback interface.
     */
    private LiveMenuCallbacks() {
    }

    /**
     * Told when the menu starts closing and when it has closed; the host then takes the menu away.
     */
    public interface Callback {
        void onCloseRequested();

        void onDismissed();
    }
}
