package jp.solveren.android.sdk.infrastructure.graphics;

/**
 * Holds the render size: setSize records a pending size, refresh (on the render thread) applies it.
 */
public final class RenderSizeController {
    private static int pendingWidth;
    private static int pendingHeight;
    private static int width;
    private static int height;

    private RenderSizeController() {
    }

    /**
     * The size is only recorded here; getWidth and getHeight keep the old size until refresh runs.
     */
    public static synchronized void setSize(int width, int height) {
        pendingWidth = width;
        pendingHeight = height;
    }

    /**
     * Calls to setSize between refreshes are merged, so only the last pair is applied.
     */
    public static synchronized void refresh() {
        width = pendingWidth;
        height = pendingHeight;
    }

    public static synchronized int getWidth() {
        return width;
    }

    public static synchronized int getHeight() {
        return height;
    }
}
