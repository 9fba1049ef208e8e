package jp.solveren.android.sdk.core.session;

/**
 * The SDK screens shown now: the flow that navigation acts on.
 */
public final class UiController {

    /** Moves between the screens of the flow shown now. */
    public interface Navigation {
        void goBack();
    }

    /**
     * null until a screen flow sets one, so callers of getNavigation must allow for null.
     */
    private Navigation navigation;

    public final Navigation getNavigation() {
        return this.navigation;
    }

    public final void setNavigation(Navigation navigation) {
        this.navigation = navigation;
    }
}
