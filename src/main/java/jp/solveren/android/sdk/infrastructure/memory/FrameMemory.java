/*
 * Owns a fixed-size byte array for one frame. write copies into it and getData returns the array
 * itself. After release, write does nothing and getData returns null.
 */
package jp.solveren.android.sdk.infrastructure.memory;

/**
 * A frame's bytes, kept until released.
 */
public final class FrameMemory {
    private byte[] data;

    public FrameMemory(int size) {
        this.data = new byte[size];
    }

    public final synchronized void write(byte[] source) {
        if (this.data != null) {
            // At most the buffer's length is copied, so a longer source is cut off and a shorter
            // one leaves the remaining bytes unchanged.
            System.arraycopy(source, 0, this.data, 0, Math.min(source.length, this.data.length));
        }
    }

    public final synchronized byte[] getData() {
        return this.data;
    }

    public final synchronized void release() {
        this.data = null;
    }
}
