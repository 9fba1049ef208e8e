/*
 * Connects app calls to a native capture renderer through shared static state. Public setters
 * write into the single settings object and add Runnable tasks to a lock-free queue rather than
 * calling native code directly. renderFrame is the render loop's hook before drawing: once a
 * camera size is set, it runs every queued task in FIFO order, then calls native_beforeRender.
 * captureFrame is the hook after drawing: it has native code fill a CapturedFrame and passes it to
 * the FrameDispatcher, whose own thread delivers it to the listener. Tasks read settings when they
 * run, not when they are queued, and start tasks report failures through frameListener.onError.
 */
package jp.solveren.android.sdk.infrastructure.capture;

import java.util.concurrent.ConcurrentLinkedQueue;

import jp.solveren.android.sdk.infrastructure.NativeUtil;
import jp.solveren.android.sdk.infrastructure.camera.CameraFormat;
import jp.solveren.android.sdk.infrastructure.camera.CameraPosition;
import jp.solveren.android.sdk.infrastructure.memory.RenderQueue;

/**
 * Every member is static, so all callers share one settings object, one task queue and one
 * dispatcher.
 */
public class ScreenGrabberService {
    /**
     * キャプチャ設定。
     *
     */
    static final class CaptureSettings {
        /** フレームレート */
        public int frameRate = 20;

        /** ゲーム画像の幅 */
        public int previewWidth = 512;

        /** ゲーム画像の高さ */
        public int previewHeight = 288;

        /** メニュー画像の幅 */
        public int menuWidth = 160;

        /** メニュー画像の高さ */
        public int menuHeight = 90;

        /** カメラ設定 */
        public CameraConfig cameraFrame = new CameraConfig();

        /** 左右ミラーリングのフラグ */
        public boolean mirrored = false;

        /** ビューポート設定 */
        public CaptureViewport viewport = new CaptureViewport(previewWidth, previewHeight);

        /**
         * Field initializers run in declaration order, so the initial viewport is built from 512
         * by 288 and the default camera config. Later size changes reach the viewport only through
         * updateViewport. The constructor is private, so instances are made only inside
         * ScreenGrabberService, and the static settings field is the only one.
         */
        private CaptureSettings() {
        }
    }

    /**
     * カメラのサイズ値。
     *
     */
    private static final class CameraSize {
        /** カメラ幅 */
        public int width;

        /** カメラ高さ */
        public int height;

        /**
         * Instances are made only by setCameraSize, which fills both fields before publishing the
         * object.
         */
        private CameraSize() {
        }
    }

    /** コンフィグ */
    static CaptureSettings settings = new CaptureSettings();

    /** カメラサイズ */
    static volatile CameraSize cameraSize;

    /**
     * フレーム受信リスナ。
     */
    static FrameListener frameListener;

    /**
     * フレーム配信。
     */
    private static FrameDispatcher frameDispatcher;

    /** タスクキュー */
    private static ConcurrentLinkedQueue<Runnable> taskQueue;


    static {
        // Created once when the class loads. setFrameListener starts its thread and stop joins it.
        frameDispatcher = new FrameDispatcher();
        // A concurrent queue is used because the enqueuing methods and the draining in renderFrame
        // are not tied to one thread.
        taskQueue = new ConcurrentLinkedQueue<Runnable>();
    }

    // 管理系

    public static void shutdown() {
        // Acts on the native side right away instead of through the task queue, and leaves the
        // task queue and the frame dispatcher as they are.
        NativeUtil.ensureInitialized();
        native_stop();
        native_finalize();
    }

    /**
     * スクリーングラバーのリスナを設定する。
     * 
     * @param listener
     *            フレーム受信リスナ
     */
    public static void setFrameListener(final FrameListener listener) {
        // This field serves initializeRenderer's error callback, while the dispatcher keeps its
        // own reference for frame delivery.
        frameListener = listener;
        frameDispatcher.setListener(listener);
        // startThread does nothing if a thread already exists, so calling this again only replaces
        // the listener.
        frameDispatcher.startThread();
    }

    /**
     * スクリーングラバーの停止をリクエストする。
     */
    public static void stop() {
        // The dispatcher's listener is cleared under its lock first, so the loop delivers no
        // further frame while the thread winds down.
        frameListener = null;
        frameDispatcher.setListener(null);
        // Blocks the caller until the dispatch thread has exited. The task queue and native
        // renderer are not touched here.
        frameDispatcher.stop();
    }

    /**
     * カメラのサイズを設定する。
     * 
     * @param width
     *            カメラ幅
     * @param height
     *            カメラ高さ
     */
    public static void setCameraSize(final int width, final int height) {
        // A new object is assigned on each call. Until the first call, renderFrame returns 0 and
        // queued tasks are not run.
        // The size is filled in before it is published, so the render thread never sees it empty.
        final CameraSize size = new CameraSize();
        size.width = width;
        size.height = height;
        cameraSize = size;
    }

    /**
     * キャプチャ開始をスケジュールする。ゲーム画像の幅は512に固定される。
     * 
     * @param height
     *            ゲーム画像の高さ
     */
    public static void startCapture(final int height) {
        // previewWidth is written as 512 on every call, which overwrites any other value it held.
        settings.previewWidth = 512;
        settings.previewHeight = height;

        // The viewport is built from the preview size, so it is rebuilt before the task is queued,
        // and StartCaptureTask reads the new rectangles.
        updateViewport();

        // Nothing native happens yet. The task runs on the next renderFrame that finds a camera
        // size.
        taskQueue.add(new StartCaptureTask());
    }

    /**
     * 描画停止をスケジュールする。
     * 
     */
    public static void stopCapture() {
        // Runs in queue order, after any start task queued earlier, on the next renderFrame.
        taskQueue.add(new StopCaptureTask());
    }

    /** 描画停止をスケジュールする（アプリの一時停止時）。 */
    public static void pause() {
        // Pausing does exactly what stopCapture does: it only queues a stop task.
        stopCapture();
    }

    /** 描画ループのコールバック : 前。 */
    public static int renderFrame() {
        // The volatile read makes the size written by setCameraSize visible to the render thread,
        // and initializeRenderer reads the same field again.
        if (cameraSize == null) {
            return 0;
        }

        NativeUtil.ensureInitialized();

        // タスクを実行
        while (true) {
            // The loop drains until poll returns null, so tasks added by other threads during the
            // loop also run. One call can therefore run more tasks than were queued when it began.
            final Runnable task = taskQueue.poll();
            if (task == null) {
                break;
            }
            // Tasks run on the caller's thread. An exception from one task leaves renderFrame and
            // leaves the later tasks queued for the next call.
            task.run();
        }

        // The native result goes back to the render loop unchanged.
        return native_beforeRender();
    }

    /** 描画ループのコールバック : 後。 */
    public static void captureFrame() {
        NativeUtil.ensureInitialized();
        // A new frame object is made on each call, and it is handed on only when
        // native_afterRender returns true.
        final CapturedFrame frame = new CapturedFrame();
        if (native_afterRender(frame)) {
            // This replaces any frame not yet delivered and releases that frame's buffer, so a
            // slow listener receives only the latest frame.
            frameDispatcher.setPendingFrame(frame);
        }
    }

    /** カメラをリフレッシュする。 */
    public static void refreshCamera() {
        // Queued like the other tasks and run on the next renderFrame that has a camera size.
        taskQueue.add(new RefreshCameraTask());
    }

    /** カメラからのフレーム画像をレンダリング処理のキューに追加する。 */
    public static void queueCameraFrame(
            final int width, final int height, final RenderQueue queue,
            final CameraFormat format,
            final float u1, final float v1,
            final float u2, final float v2,
            final float leftAdjustedSize, final int cameraOrientation, final int cameraId,
            final int cameraWidth, final int cameraHeight
            ) {
        // Unlike the other tasks, this one goes to the caller's RenderQueue and not to taskQueue,
        // so renderFrame does not run it.
        queue.post(new CameraFrameTask(
                width, height,
                format,
                u1, v1,
                u2, v2,
                leftAdjustedSize, cameraOrientation, cameraId,
                cameraWidth, cameraHeight));
    }

    /** カメラからのフレーム画像をレンダリング処理のキューに追加する。 */
    public static void queueCameraFramePosition(
            final int width, final int height, final RenderQueue queue,
            final CameraFormat format,
            final CameraPosition position,
            final float u1, final float v1,
            final float u2, final float v2,
            final int cameraOrientation, final int cameraId,
            final int cameraWidth, final int cameraHeight) {
        // Takes the same route as queueCameraFrame, but carries a CameraPosition and has no
        // leftAdjustedSize argument.
        queue.post(new CameraFrameWithPositionTask(
                width, height, format, position, u1, v1, u2, v2,
                cameraOrientation, cameraId, cameraWidth, cameraHeight));
    }

    /** カメラプレビューの描画を開始する。 */
    public static void startCameraPreview(final PreviewFormat format) {
        // The task initializes the renderer first and starts the preview only if that succeeds.
        taskQueue.add(new StartCameraPreviewTask(format));
    }

    /** カメラプレビューの描画を停止する。 */
    public static void stopCameraPreview() {
        taskQueue.add(new StopCameraPreviewTask());
    }

    /**
     * レンダラにカメラプレビュー用の設定をセットする。
     * 
     * @param config
     *            カメラ位置設定
     */
    public static void setCameraConfig(final CameraConfig config) {
        // A new CameraConfig built from config is stored, not the caller's object itself.
        settings.cameraFrame = new CameraConfig(config);

        // Camera placement feeds into the viewport, so the viewport is rebuilt before the update
        // task reads it.
        updateViewport();

        // The task sends the whole parameter set, not only the camera fields. It neither
        // initializes nor starts the renderer.
        taskQueue.add(new UpdateCameraConfigTask());
    }

    /**
     * Returns a new CameraConfig built from the stored one, not the stored object.
     */
    public static CameraConfig getCameraConfig() {
        return new CameraConfig(settings.cameraFrame);
    }

    /**
     * メニュー用のカメラプレビュー描画開始をスケジュールする。
     * 
     * @param left
     *            描画領域の左端
     * @param top
     *            描画領域の上端
     * @param width
     *            描画領域の幅
     * @param height
     *            描画領域の高さ
     */
    public static void startMenuPreview(
            int left,
            int top,
            int width,
            int height) {
        // The rectangle travels inside the task and is not stored in settings.
        taskQueue.add(new StartMenuPreviewTask(left, top, width, height));
    }

    /**
     * メニュー画面のサイズを設定する。
     * 
     * @param width
     *            メニュー画面の幅
     * @param height
     *            メニュー画面の高さ
     */
    public static void setMenuSize(final int width, final int height) {
        // settings.viewport keeps the menu size it was last built with until startCapture or
        // setCameraConfig rebuilds it.
        settings.menuWidth = width;
        settings.menuHeight = height;

        // The task sends the full parameter set on the next renderFrame that has a camera size.
        taskQueue.add(new UpdateMenuSizeTask());
    }

    /**
     * Returns a new CaptureViewport built from the current one, not the stored object.
     */
    public static CaptureViewport getViewport() {
        return new CaptureViewport(settings.viewport);
    }

    /**
     * True only when the camera is not flipped and the menu is at most 4:3 wide, tested with
     * integer cross-multiplication. For example, 160 by 90 gives 480 <= 360, which is false, while
     * 120 by 90 gives 360 <= 360, which is true.
     */
    public static boolean isMenuFourByThree() {
        return
                !(settings.cameraFrame.isDrawingFlip())
                        && (settings.menuWidth * 3) <= (settings.menuHeight * 4);
    }

    /**
     * レンダラを初期化する。失敗した場合はリスナにエラーを通知する。
     *
     * @return 初期化に成功した場合はtrue
     */
    static boolean initializeRenderer() {
        // Each start task calls this before its native start call, and the native call is skipped
        // when this returns false.
        boolean ready;
        // If no camera size is set, native_initialize is never called and the call counts as a
        // failure.
        if (cameraSize != null && native_initialize(cameraSize.width, cameraSize.height)) {
            ready = true;
        } else {
            // After stop the listener is null, and a failure then shows only in the return value.
            if (frameListener != null) {
                frameListener.onError();
            }
            ready = false;
        }
        return ready;
    }

    // //// 登録/解除 ////////////////////////////////////////////////////

    static native boolean native_initialize(int width, int height);

    /**
     * Called by StartCaptureTask, after the capture parameters have been sent.
     */
    static native void native_start();

    /**
     * shutdown calls this before native_finalize.
     */
    static native void native_stop();

    /**
     * Private, so it is reached only through shutdown.
     */
    private static native void native_finalize();

    // //// レンダリング ////////////////////////////////////////////////

    static native void native_startCameraPreviewRendering(int width);

    static native void native_stopCameraPreviewRendering();

    static native void native_startCameraPreviewRenderingForMenu(
            int viewportLeft, int viewportTop, int viewportWidth,
            int viewportHeight);

    static native void native_stopCameraPreviewRenderingForMenu();

    /** キャプチャに関わるパラメータを更新する。 */
    static native void native_updateCaptureParameters(int frameRate,
            int previewWidth, int previewHeight, 
            
            int menuWidth,
            int menuHeight, 
            
            int viewportLeft, int viewportTop, int viewportWidth,
            int viewportHeight, 
            
            int cameraLeft, int cameraTop, int cameraWidth, int cameraHeight, 
            
            int drawingRotation, boolean drawingFlip, boolean mirrored,
            boolean drawingMirror, boolean invert16By9);

    static native void native_setCameraFrame(
            boolean delayEnabled, int width, int height,
            byte[] data, int dataWidth, int dataHeight,
            float u1, float v1, float u2, float v2,
            int cameraOrientation, int cameraId, int cameraWidth,
            int cameraHeight);

    static native void native_setCameraFrameWithPosition(
            boolean delayEnabled, int width, int height,
            byte[] data, int position,
            float u1, float v1, float u2, float v2,
            float leftAdjustedSize, int cameraOrientation, int cameraId,
            int cameraWidth, int cameraHeight);

    /**
     * Fills dst, and its boolean decides whether captureFrame hands the frame to the dispatcher.
     */
    private static native boolean native_afterRender(CapturedFrame dst);

    /**
     * レンダリング前の処理
     */
    static private native int native_beforeRender();

    /** viewportを更新する。 */
    private static void updateViewport() {
        // Replaces the object instead of changing it. Tasks read settings.viewport when they run,
        // so they see the latest one.
        settings.viewport = new CaptureViewport(
                settings.cameraFrame,
                settings.previewWidth, settings.previewHeight, settings.menuWidth, settings.menuHeight);
    }

}
