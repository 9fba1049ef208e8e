/*
 * Immutable holder of a popup's width, height, gravity and x/y offset, all fixed at construction.
 * Width and height may be ViewGroup.LayoutParams constants such as MATCH_PARENT rather than pixel
 * sizes.
 */
package jp.solveren.android.sdk.ui.container;

/**
 * ポップアップの大きさと表示位置です。
 */
final class PopupLayout {

    private final int width;
    private final int height;
    private final int gravity;
    private final int x;
    private final int y;

    PopupLayout(final int width, final int height, final int gravity, final int x, final int y) {
        this.width = width;
        this.height = height;
        this.gravity = gravity;
        this.x = x;
        this.y = y;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    int getGravity() {
        return gravity;
    }

    int getX() {
        return x;
    }

    int getY() {
        return y;
    }
}
