package jp.solveren.android.sdk.infrastructure;

/**
 * One-time SDK set-up run before anything else; nothing needs preparing beyond class loading.
 */
public final class SdkInitializer {
    private SdkInitializer() {
    }

    /**
     * Does nothing, so calling it any number of times is harmless.
     */
    public static void initialize() {
    }
}
