/*
 * Creates one GL texture name and a SurfaceTexture bound to it, and release frees both together.
 */
package jp.solveren.android.sdk.infrastructure.opengl;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

/**
 * An external GL texture with the SurfaceTexture the camera draws its preview into.
 */
public final class PreviewTexture {
    private final int[] textures = new int[1];
    private SurfaceTexture surfaceTexture;

    public PreviewTexture() {
        // GLES20 calls need a current GL context on the calling thread, so the constructor must
        // run on the render thread.
        GLES20.glGenTextures(1, this.textures, 0);
        this.surfaceTexture = new SurfaceTexture(this.textures[0]);
    }

    public final SurfaceTexture getSurfaceTexture() {
        return this.surfaceTexture;
    }

    public final void release() {
        // The null check turns a second release into a no-op, so the texture name is deleted only
        // once.
        if (this.surfaceTexture != null) {
            this.surfaceTexture.release();
            this.surfaceTexture = null;
            GLES20.glDeleteTextures(1, this.textures, 0);
        }
    }
}
