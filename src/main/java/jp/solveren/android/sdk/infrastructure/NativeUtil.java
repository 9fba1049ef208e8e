package jp.solveren.android.sdk.infrastructure;

/**
 * Loads the native capture library once; the capture calls check it before using native code.
 */
public final class NativeUtil {
    private static final String LIBRARY_NAME = "nicocapture";
    private static boolean initialized;

    private NativeUtil() {
    }

    public static synchronized void initialize() {
        // The class lock makes the library load at most once, even with several callers. If
        // loadLibrary throws, initialized stays false and the next call tries again.
        if (!initialized) {
            System.loadLibrary(LIBRARY_NAME);
            initialized = true;
        }
    }

    /**
     * Does the same as initialize.
     */
    public static void ensureInitialized() {
        initialize();
    }
}
