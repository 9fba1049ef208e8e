/*
 * Connects Unity's frame callbacks to the screen capture and render-size services. The constructor
 * stores the Activity, Unity version and surface size. setup() runs the native hook for versions
 * below 5 and raises setupComplete; the next onAfterSwapBuffers or onEndDraw then calls
 * initializeRendering, which reports the GPU name, pushes the size and clears the flag. Per frame,
 * onBeforeSwapBuffers captures and refreshes only while the flag is clear, onAfterSwapBuffers
 * renders, and onEndDraw renders, captures and refreshes in one pass. onScreenSizeChange pushes a
 * new size at once, and terminate calls the native teardown.
 */
package jp.solveren.android.sdk.bindings.unity;

import android.app.Activity;
import android.opengl.GLES20;

import jp.solveren.android.sdk.app.GpuNameReporter;
import jp.solveren.android.sdk.infrastructure.Logger;
import jp.solveren.android.sdk.infrastructure.graphics.RenderSizeController;
import jp.solveren.android.sdk.infrastructure.capture.ScreenGrabberService;

/**
 * Unityのレンダラーフックを行うクラスです。
 */
public class UnityRendererHooks {
    private static final String logTag = UnityRendererHooks.class.getCanonicalName();
    private Activity activity;
    /**
     * Compared against 5 in setup() to choose between the native function hook and the camera
     * path.
     */
    private float unityVersion;
    private int screenWidth;
    private int screenHeight;
    /**
     * Set by setup() and cleared by initializeRendering; while it is true, the next frame callback
     * runs initializeRendering and onBeforeSwapBuffers skips its capture.
     */
    private boolean setupComplete;

    /**
     * 新しい {@code UnityRendererHooks} を作成します。
     * 
     * @param activity Activityインスタンスです。
     * @param unityVersion Unityのバージョンです。
     * @param screenWidth スクリーンの幅です。
     * @param screenHeight スクリーンの高さです。
     */
    public UnityRendererHooks(final Activity activity, final float unityVersion, final int screenWidth, final int screenHeight) {
        this.activity = activity;
        this.unityVersion = unityVersion;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;

        Logger.d(logTag, "Unity Version = " + unityVersion);
        Logger.d(logTag, "Screen width = " + screenWidth + ", height = " + screenHeight);
    }

    /**
     * GPU名と画面サイズを各サービスに設定します。
     * <p>
     * setup() の後、最初の描画時に一度だけ呼び出されます。
     */
    private void initializeRendering() {
        // glGetString reads from the GL context current on the calling thread; this method is
        // reached only from the frame callbacks.
        String gpuName = GLES20.glGetString(GLES20.GL_RENDERER);
        Logger.d(logTag, "Current device GPU name = " + gpuName);
        GpuNameReporter.report(gpuName);

        ScreenGrabberService.setCameraSize(screenWidth, screenHeight);
        RenderSizeController.setSize(screenWidth, screenHeight);

        // Clearing the flag makes this a one-time step per setup() call; calling setup() again
        // re-arms it.
        setupComplete = false;
    }

    /**
     * JNIバインディングによるレンダリングフックの初期化を行います。
     */
    private native boolean native_setup();

    /**
     * JNIバインディングによるレンダリングフックの終了処理を行います。
     */
    private native boolean native_terminate();

    /**
     * レンダラーのバッファ更新後に呼び出されるコールバックです。
     * 
     * @return ScreenGrabberServiceの処理結果。
     */
    public int onAfterSwapBuffers() {
        // True only on the first call after setup(), so the one-time initialization runs before
        // that frame is rendered.
        if (setupComplete) {
            initializeRendering();
        }

        return ScreenGrabberService.renderFrame();
    }

    /**
     * レンダラーのバッファ更新前に呼び出されるコールバックです。
     */
    public void onBeforeSwapBuffers() {
        // Capture and refresh are skipped in the window after setup() and before
        // initializeRendering has cleared the flag.
        if (!setupComplete) {
            ScreenGrabberService.captureFrame();
            RenderSizeController.refresh();
        }
    }

    /**
     * Unityのレンダリング処理終了後に呼び出されるコールバックです。
     */
    public void onEndDraw() {
        // With no Activity the callback does nothing; otherwise it renders, then captures, then
        // refreshes the size, in that order.
        if (activity != null) {
            if (setupComplete) {
                initializeRendering();
            }

            ScreenGrabberService.renderFrame();

            ScreenGrabberService.captureFrame();

            RenderSizeController.refresh();
        }
    }

    /**
     * ポーズ時にログ及び、背面処理を行う
     */
    public void onPause() {
        Logger.d(logTag, "Unity Renderer Hook Paused");
        ScreenGrabberService.pause();
    }

    /**
     * 画面サイズ変更時の通知を行います。
     * 
     * @param screenWidth 画面の横幅です。
     * @param screenHeight 画面の高さです。
     */
    public void onScreenSizeChange(final int screenWidth, final int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;

        // Both services receive the new size immediately, without waiting for initializeRendering.
        ScreenGrabberService.setCameraSize(screenWidth, screenHeight);
        RenderSizeController.setSize(this.screenWidth, this.screenHeight);
    }

    /**
     * レンダリングフックを準備します。
     * <p>
     * Unity 5未満ではネイティブのレンダリング関数フックを使用します。
     */
    public void setup() {
        // A version such as 4.6 takes the native function hook; 5.0 or above only logs the
        // camera-hook path.
        if (unityVersion < 5) {
            Logger.d(logTag, "Unity Render Function Hook");

            native_setup();

        } else {
            Logger.d(logTag, "Unity Render Camera Hook");
        }

        // Set on both paths, which arms the one-time initializeRendering for the next frame
        // callback.
        setupComplete = true;
    }

    /**
     * レンダリングフックの終了処理を行います。
     */
    public void terminate() {
        native_terminate();
    }
}
