/*
 * Holds one frame's size and RGBA bytes, whose fields are package-private and set by code in this
 * package. getBuffer later moves the bytes into a FrameMemory.
 */
package jp.solveren.android.sdk.infrastructure.capture;

import jp.solveren.android.sdk.infrastructure.memory.FrameMemory;

/**
 * One captured game frame (RGBA), filled by native_afterRender.
 */
public final class CapturedFrame {
    int width;
    int height;
    byte[] pixels;
    private FrameMemory buffer;

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    public final synchronized FrameMemory getBuffer() {
        if (this.buffer == null) {
            // This runs on the first call only. Null pixels give a zero-length buffer, and pixels
            // is then cleared so this object stops holding the raw array and every later call
            // returns the same buffer.
            this.buffer = new FrameMemory(this.pixels == null ? 0 : this.pixels.length);
            if (this.pixels != null) {
                this.buffer.write(this.pixels);
            }
            this.pixels = null;
        }
        return this.buffer;
    }
}
