/*
 * Exposes the SDK to Unity scripts through a lazily created singleton that holds the Activity, the
 * Unity player object, renderer hooks, audio clients and two nested wrappers. Most members depend
 * on initNicoNicoSdk having run. That method initializes the SDK, reads the UnityPlayer field from
 * the Activity by reflection, creates the camera wrapper, chooses an FMOD or listener audio
 * client, measures the largest SurfaceView and sets up UnityRendererHooks. PublishWrapper and
 * CameraWrapper translate between Unity's integer codes and the SDK's enums, and encode comments
 * as JSON text. Messages to Unity go through the reflected UnitySendMessage, and pause and resume
 * through methods reflected on the stored player.
 */
package jp.solveren.android.sdk.bindings.unity;

import android.app.Activity;
import android.graphics.Rect;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import jp.solveren.android.sdk.NicoNico;
import jp.solveren.android.sdk.NicoNicoCamera;
import jp.solveren.android.sdk.NicoNicoComment;
import jp.solveren.android.sdk.NicoNicoFeatures;
import jp.solveren.android.sdk.NicoNicoPublisher;
import jp.solveren.android.sdk.NicoNicoUser;
import jp.solveren.android.sdk.NicoSolveRenCompositionLayout;
import jp.solveren.android.sdk.NicoSolveRenCompositionLayoutPattern;
import jp.solveren.android.sdk.bindings.unity.JSONConverter.NicoNicoCommentJSONConverter;
import jp.solveren.android.sdk.bindings.unity.JSONConverter.NicoNicoUserJSONConverter;
import jp.solveren.android.sdk.infrastructure.Logger;
import jp.solveren.android.sdk.infrastructure.NativeUtil;
import jp.solveren.android.sdk.infrastructure.SdkInitializer;
import jp.solveren.android.sdk.infrastructure.audio.AudioSystem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * niconico SDKをUnityから使用するためのラッパーです。
 */
@SuppressWarnings({ "unused", "UnusedDeclaration" })
public class UnityWrapper {

    /**
     * NicoNicoPublisherのラッパーです。
     */
    public class PublishWrapper {
        /**
         * Publisher the wrapper delegates to; almost every method dereferences it, so it must be
         * non-null.
         */
        private NicoNicoPublisher publisher;
        /**
         * Package-visible handle on the enclosing instance, so code that holds only this wrapper
         * can reach it.
         */
        final UnityWrapper unityWrapper = UnityWrapper.this;

        PublishWrapper(final NicoNicoPublisher publisher) {
            this.publisher = publisher;
        }

        /**
         * Pushes the current size of the largest SurfaceView to the renderer hooks, and does
         * nothing if none is found. rendererHooks is assigned only by initNicoNicoSdk, so this
         * assumes that method completed.
         */
        private void notifyScreenSizeChanged() {
            SurfaceView surfaceView = getSurfaceView();

            if (surfaceView != null) {
                rendererHooks.onScreenSizeChange(surfaceView.getWidth(), surfaceView.getHeight());
            }
        }

        /**
         * Unity codes: Off 0, CameraOnly 1, MicrophoneOnly 2, Both 3; any other enum value also
         * returns 0. setCameraMode applies the same table in reverse.
         */
        public int getCameraMode() {
            int cameraMode = 0;

            switch (publisher.getCameraMode()) {
            case Off:
                cameraMode = 0;
                break;
            case CameraOnly:
                cameraMode = 1;
                break;
            case MicrophoneOnly:
                cameraMode = 2;
                break;
            case Both:
                cameraMode = 3;
                break;
            default:
                break;
            }

            return cameraMode;
        }

        public Rect getCommentStageRect() {
            return publisher.getCommentStageRect();
        }

        public float getElapsedTime() {
            // The SDK value is divided by 1000 for Unity, so 90500 becomes 90.5; getRemainingTime
            // scales the same way.
            return publisher.getElapsedTime() / 1000.0f;
        }

        /**
         * Each comment is encoded by the converter into one JSON array, and the array text is
         * returned; an empty list gives "[]".
         */
        public String getLatestComments() {
            List<NicoNicoComment> comments = publisher.getLatestComments();
            NicoNicoCommentJSONConverter converter = new NicoNicoCommentJSONConverter();
            JSONArray jsonArray = new JSONArray();

            for (NicoNicoComment c : comments) {
                jsonArray.put(converter.encodeObject(c));
            }

            return jsonArray.toString();
        }

        public float getLiveAudioVolume() {
            return publisher.getLiveAudioVolume();
        }

        public float getMicrophoneGain() {
            return publisher.getMicrophoneGain();
        }

        /**
         * Unity codes run from BestAudio 0 to BestVideo 4; Medium is 2, and 2 is also returned for
         * any unmatched value.
         */
        public int getQuality() {
            int quality = 2;

            switch (publisher.getQuality()) {
            case BestAudio:
                quality = 0;
                break;
            case BetterAudio:
                quality = 1;
                break;
            case Medium:
                quality = 2;
                break;
            case BetterVideo:
                quality = 3;
                break;
            case BestVideo:
                quality = 4;
                break;
            default:
                break;
            }

            return quality;
        }

        public float getRemainingTime() {
            return publisher.getRemainingTime() / 1000.0f;
        }

        public boolean isCommentVisible() {
            return publisher.isCommentVisible();
        }

        public void postBroadcasterComment(final String message) {
            // The outcome of the post is delivered through a CommentPostHandler built from this
            // wrapper, not through a return value.
            publisher.postBroadcasterCommentText(message, new CommentPostHandler(this));
        }

        public boolean pausePublishing() {
            return publisher.pausePublishing();
        }

        public boolean isPaused() {
            return publisher.isPaused();
        }

        public boolean isPublishing() {
            return publisher.isPublishing();
        }

        public boolean restartPublishing() {
            // The current surface size is pushed to the hooks before the publisher restarts.
            notifyScreenSizeChanged();

            return publisher.restartPublishing();
        }

        public void setCameraMode(final int cameraMode) {
            // Codes outside 0 to 3 fall to default and leave the camera mode unchanged.
            switch (cameraMode) {
            case 0:
                publisher.setCameraMode(NicoNicoPublisher.NicoNicoPublisherCameraMode.Off);
                break;
            case 1:
                publisher.setCameraMode(NicoNicoPublisher.NicoNicoPublisherCameraMode.CameraOnly);
                break;
            case 2:
                publisher.setCameraMode(NicoNicoPublisher.NicoNicoPublisherCameraMode.MicrophoneOnly);
                break;
            case 3:
                publisher.setCameraMode(NicoNicoPublisher.NicoNicoPublisherCameraMode.Both);
                break;
            default:
                break;
            }
        }

        public void setCommentStageRect(final int x, final int y, final int width, final int height) {
            publisher.setCommentStageRect(x, y, width, height);
        }

        public void setCommentVisible(final boolean visible) {
            publisher.setCommentVisible(visible);
        }

        public void setLiveAudioVolume(final float volume) {
            publisher.setLiveAudioVolume(volume);
        }

        public void setQuality(final int quality) {
            // Codes outside 0 to 4 leave the quality unchanged, unlike getQuality, which falls
            // back to 2.
            switch (quality) {
            case 0:
                publisher.setQuality(NicoNicoPublisher.NicoNicoPublisherQuality.BestAudio);
                break;
            case 1:
                publisher.setQuality(NicoNicoPublisher.NicoNicoPublisherQuality.BetterAudio);
                break;
            case 2:
                publisher.setQuality(NicoNicoPublisher.NicoNicoPublisherQuality.Medium);
                break;
            case 3:
                publisher.setQuality(NicoNicoPublisher.NicoNicoPublisherQuality.BetterVideo);
                break;
            case 4:
                publisher.setQuality(NicoNicoPublisher.NicoNicoPublisherQuality.BestVideo);
                break;
            default:
                break;
            }
        }

        public void setMicrophoneGain(final float gain) {
            publisher.setMicrophoneGain(gain);
        }

        public void setVideoCompositionLayout(final boolean layoutEnabled, final int layoutPattern, final int cameraPosition, final boolean backgroundAnimationEnabled, final boolean flipY) {
            // When the layout is disabled, passing null clears the composition, and the remaining
            // arguments are ignored.
            if (!layoutEnabled) {
                publisher.setVideoCompositionLayout(null);

            } else {
                NicoSolveRenCompositionLayoutPattern pattern = NicoSolveRenCompositionLayoutPattern.PortraitCenter;
                // Code 0 gives PortraitCenter and 1 gives LandscapeTopLeft; any other code keeps
                // the PortraitCenter preset above.
                switch (layoutPattern) {

                case 0:
                    pattern = NicoSolveRenCompositionLayoutPattern.PortraitCenter;
                    break;

                case 1:
                    pattern = NicoSolveRenCompositionLayoutPattern.LandscapeTopLeft;
                    break;
                default:
                    break;
                }
                NicoSolveRenCompositionLayout layout = new NicoSolveRenCompositionLayout(pattern, cameraPosition);
                layout.setEnableBackgroundImageAnimation(backgroundAnimationEnabled);
                layout.setFlipY(flipY);
                publisher.setVideoCompositionLayout(layout);
            }
        }

        public boolean startPublishing() {
            // As in restartPublishing, the hooks get the live surface size before publishing
            // starts.
            notifyScreenSizeChanged();

            return publisher.startPublishing();
        }

        public boolean stopPublishing() {
            return publisher.stopPublishing();
        }
    }

    /**
     * NicoNicoCameraのラッパーです。
     */
    public class CameraWrapper {
        private NicoNicoCamera camera;

        public CameraWrapper(final NicoNicoCamera camera) {
            this.camera = camera;
        }

        public int getFramesPerSecond() {
            return camera.getFramesPerSecond();
        }

        public int getPreviewBorderColor() {
            return camera.getPreviewBorderColor();
        }

        public float getPreviewBorderWidth() {
            return camera.getPreviewBorderWidth();
        }

        /**
         * Unity codes: TopLeft 0, TopRight 1, BottomLeft 2, BottomRight 3; unmatched values also
         * return 0. setPreviewGravity applies the reverse.
         */
        public int getPreviewGravity() {
            int previewGravity = 0;

            switch (camera.getPreviewGravity()) {
            case TopLeft:
                previewGravity = 0;
                break;
            case TopRight:
                previewGravity = 1;
                break;
            case BottomLeft:
                previewGravity = 2;
                break;
            case BottomRight:
                previewGravity = 3;
                break;
            default:
                break;
            }

            return previewGravity;
        }

        public float getPreviewHeight() {
            return camera.getPreviewHeight();
        }

        public float getPreviewMargin() {
            return camera.getPreviewMargin();
        }

        public float getPreviewPositionX() {
            return camera.getPreviewPositionX();
        }

        public float getPreviewPositionY() {
            return camera.getPreviewPositionY();
        }

        public float getPreviewWidth() {
            return camera.getPreviewWidth();
        }

        public float getMicrophoneGain() {
            return camera.getMicrophoneGain();
        }

        public boolean isAudioOnly() {
            return false;
        }

        public boolean isAudioRecordingSupported() {
            return camera.isAudioRecordingSupported();
        }

        public boolean isPreviewVisible() {
            return camera.isPreviewVisible();
        }

        public boolean isRunning() {
            return camera.isRunning();
        }

        public boolean isVideoRecordingSupported() {
            return camera.isVideoRecordingSupported();
        }

        public void setAudioOnly(final boolean audioOnly) {
        }

        public void setFramesPerSecond(final int framesPerSecond) {
            camera.setFramesPerSecond(framesPerSecond);
        }

        /**
         * The colour is passed as four separate alpha, red, green and blue components, while the
         * getter returns a single int.
         */
        public void setPreviewBorderColor(final int alpha, final int red, final int green, final int blue) {
            camera.setPreviewBorderColor(alpha, red, green, blue);
        }

        public void setPreviewBorderWidth(final float previewBorderWidth) {
            camera.setPreviewBorderWidth(previewBorderWidth);
        }

        public void setPreviewGravity(final int gravity) {
            // Unlike setCameraMode, an unknown code is not ignored here: it keeps the TopLeft
            // preset, which is then applied.
            NicoNicoCamera.OverlapPreviewGravity previewGravity = NicoNicoCamera.OverlapPreviewGravity.TopLeft;

            switch (gravity) {
            case 0:
                previewGravity = NicoNicoCamera.OverlapPreviewGravity.TopLeft;
                break;
            case 1:
                previewGravity = NicoNicoCamera.OverlapPreviewGravity.TopRight;
                break;
            case 2:
                previewGravity = NicoNicoCamera.OverlapPreviewGravity.BottomLeft;
                break;
            case 3:
                previewGravity = NicoNicoCamera.OverlapPreviewGravity.BottomRight;
                break;
            default:
                break;
            }

            camera.setPreviewGravity(previewGravity);
        }

        public void setPreviewHeight(final float previewHeight) {
            camera.setPreviewHeight(previewHeight);
        }

        public void setPreviewMargin(final float previewMargin) {
            camera.setPreviewMargin(previewMargin);
        }

        public void setPreviewPositionX(final float x) {
            camera.setPreviewPositionX(x);
        }

        public void setPreviewPositionY(final float y) {
            camera.setPreviewPositionY(y);
        }

        public void setPreviewVisible(final boolean previewVisible) {
            camera.setPreviewVisible(previewVisible);
        }

        public void setPreviewWidth(final float previewWidth) {
            camera.setPreviewWidth(previewWidth);
        }

        public void setMicrophoneGain(final float gain) {
            camera.setMicrophoneGain(gain);
        }
    }

    static final String logTag = UnityWrapper.class.getSimpleName();

    // Guards creation in getSharedInstance; the volatile field lets the unlocked first check see a
    // fully built instance.
    private static final Object instanceLock = new Object();
    private static volatile UnityWrapper sharedInstance;

    // Created by initNicoNicoSdk only after the UnityPlayer reflection step. onEndDraw and onPause
    // check it for null; onScreenSizeChange and PublishWrapper.notifyScreenSizeChanged do not.
    private UnityRendererHooks rendererHooks;
    private Activity activity;
    private CameraWrapper cameraWrapper;
    // At most one of audioClient and audioListenerClient is created by initNicoNicoSdk, depending
    // on the frame rate and channel count.
    private FMODAudioClient audioClient;
    private AudioListenerClient audioListenerClient;
    // Reflected in the constructor and left null if lookup failed; pauseUnity then catches and
    // logs the resulting exception.
    Method pauseMethod;
    Method resumeMethod;
    PublishWrapper publishWrapper;
    // Player object read from the Activity's UnityPlayer-typed field in initNicoNicoSdk; pause and
    // resume are invoked on it.
    Object unityPlayer;
    // Left null when the constructor's lookup fails; sendUnityMessage checks it before invoking.
    private Method unitySendMessageMethod;

    private UnityWrapper() {
        // UnityPlayer is resolved by name, so this class needs no compile-time Unity dependency.
        // If a lookup fails, the error is logged and the methods not yet found stay null.
        try {
            Class<?> unityPlayerClass;

            unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            // Invoked later with a null receiver, so it is used as a static method.
            unitySendMessageMethod = unityPlayerClass.getDeclaredMethod("UnitySendMessage", String.class, String.class, String.class);
            pauseMethod = unityPlayerClass.getDeclaredMethod("pause");
            resumeMethod = unityPlayerClass.getDeclaredMethod("resume");

        } catch (final Exception e) {
            Logger.e(logTag, "Failed to get UnityPlayer : " + e.getLocalizedMessage());
        }
    }

    final void sendUnityMessage(final String objectName, final String methodName, String message) {
        if (message == null) {
            message = "";
        }

        // Without the reflected method the message is dropped silently; errors thrown during
        // invocation are logged, not propagated.
        if (unitySendMessageMethod != null) {
            try {
                unitySendMessageMethod.invoke(null, objectName, methodName, message);

            } catch (final Exception e) {
                Logger.e(logTag, "UnitySendMessage failed : " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * UnityPlayerを一時停止します。
     */
    void pauseUnity() {
        try {
            // If unityPlayer was never set or the method lookup failed, the call throws, and the
            // exception is caught and logged here.
            pauseMethod.invoke(unityPlayer);
        } catch (final Exception e) {
            Logger.e(logTag, "failed to pause unity : " + e.getLocalizedMessage());
        }
    }

    /**
     * 空のメッセージをUnityへ送信します。
     */
    void sendUnityMessage(final String objectName, final String methodName) {
        sendUnityMessage(objectName, methodName, "");
    }

    /**
     * UnityPlayerを再開します。
     */
    void resumeUnity() {
        try {
            resumeMethod.invoke(unityPlayer);
        } catch (final Exception e) {
            Logger.e(logTag, "failed to resume unity : " + e.getLocalizedMessage());
        }
    }

    /**
     * ログインユーザーの認証を行います。
     */
    public void authenticate() {
        // The authentication result arrives later through an AuthenticationCallback that holds
        // this wrapper.
        NicoNico.getSharedInstance().authenticateWithCompletionHandler(new AuthenticationCallback(this));
    }

    /**
     * ログインユーザーのセッションを破棄します。
     */
    public void destroySession() {
        NicoNico.getSharedInstance().destroySession();
    }

    /**
     * カメララッパーのインスタンスを取得します。
     * @return CameraWrapperのインスタンス。
     */
    public CameraWrapper getCameraWrapper() {
        return cameraWrapper;
    }

    /**
     * 現在のログインユーザーを取得します。
     * <p>
     * 本機能は未ログインの場合、<code>null</code>を返します。
     * @return JSON形式のユーザーデータ。
     */
    public String getCurrentUser() {
        NicoNicoUser currentUser;
        NicoNicoUserJSONConverter converter;
        String json;

        // Remains null when no user is logged in; otherwise the user is encoded to JSON text.
        currentUser = NicoNico.getSharedInstance().getCurrentUser();
        json = null;
        if (currentUser != null) {
            converter = new NicoNicoUserJSONConverter();
            json = converter.encodeObject(currentUser).toString();
        }

        return json;
    }

    /**
     * staticインスタンスを取得します。
     * @return UnityWrapperの共有インスタンス。
     */
    public static UnityWrapper getSharedInstance() {
        // Double-checked: the first test skips locking once the instance exists, and the second,
        // under the lock, stops two threads that both saw null from building two instances.
        if (sharedInstance == null) {
            synchronized (instanceLock) {
                if (sharedInstance == null) {
                    sharedInstance = new UnityWrapper();
                }
            }
        }
        return sharedInstance;
    }

    /**
     * フレームレートを取得します。
     * @return 常に0。
     */
    public int getFramesPerSecond() {
        return 0;
    }

    /**
     * 必要な音声サンプル数を取得します。
     * @param framesPerSecond フレームレート。
     * @return 音声サンプル数。オーディオリスナーが無い場合は0。
     */
    public int getNumberOfRequiredAudioSamples(final float framesPerSecond) {
        // Returns 0 when FMOD or no audio client was chosen, since only the listener client
        // answers this.
        if (audioListenerClient != null) {
            return audioListenerClient.getNumberOfRequiredAudioSamples(framesPerSecond);
        }
        return 0;
    }

    /**
     * Unity再生コントロールインスタンスを取得します。
     * @return PublishWrapperのインスタンス。
     */
    public PublishWrapper getPublishWrapper() {
        return publishWrapper;
    }

    /**
     * Activityのコンテンツビュー以下から、面積が最大のSurfaceViewを取得します。
     * @return 見つかったSurfaceViewのインスタンス。無い場合は<code>null</code>。
     */
    public SurfaceView getSurfaceView() {
        SurfaceView surfaceView = null;
        if (activity != null) {
            // Breadth-first walk over every descendant of the content view. Each SurfaceView is
            // scored by width times height, and only a strictly larger area replaces the best, so
            // among equal areas the first one reached wins; for example, 1080x1920 (2073600) beats
            // 720x1280 (921600). A view with zero area is never chosen, because maxSize starts at
            // 0.
            Queue<View> queue = new ArrayDeque<View>();
            int currentWidth, currentHeight, maxSize = 0;

            View rootLayout = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            queue.add(rootLayout);

            while (queue.size() > 0) {
                View view = queue.poll();

                if (view instanceof SurfaceView) {
                    currentWidth = view.getWidth();
                    currentHeight = view.getHeight();
                    if (currentWidth * currentHeight > maxSize) {
                        maxSize = currentWidth * currentHeight;
                        surfaceView = (SurfaceView)view;
                    }
                }

                if (view instanceof ViewGroup) {
                    ViewGroup vg = (ViewGroup)view;
                    int childCnt = vg.getChildCount();
                    for (int i = 0; i < childCnt; i++) {
                        View childView = vg.getChildAt(i);
                        queue.add(childView);
                    }
                }
            }
        }

        return surfaceView;
    }

    /**
     * niconico SDKのバージョンを取得します。
     * @return バージョン文字列。
     */
    public String getVersion() {
        return NicoNico.getSharedInstance().getVersion();
    }

    /**
     * niconico SDKを初期化します。
     * @param activity Activityオブジェクト。
     * @param clientId niconico SDKのクライアントID。
     * @param clientSecret niconico SDKのクライアントパスワード。
     * @param configurationMode 動作環境を表すenum。
     * @param featuresString ライブラリ機能設定用文字列。{@link UnityNicoNicoFeatures#createFeatures(String)} に渡されます。
     * @param unityVersion Unityのバージョン。
     * @param surfaceWidth Unityが動作するSurfaceの幅。
     * @param surfaceHeight Unityが動作するSurfaceの高さ。
     * @param framePerSecond オーディオリスナーに渡すフレームレート。
     * @param channels オーディオリスナーに渡すチャンネル数。framePerSecondと共に0の場合はFMODを使用します。
     * @see UnityNicoNicoFeatures#createFeatures(String)
     */
    public void initNicoNicoSdk(
            final Activity activity, final String clientId, final String clientSecret,
            final NicoNico.ConfigurationMode configurationMode, final String featuresString,
            final String unityVersion, int surfaceWidth, int surfaceHeight,
            final int framePerSecond, final int channels) {
        // SdkInitializer runs before the logging call and the SDK setup below.
        SdkInitializer.initialize();

        Logger.i(logTag, "Initialize niconico");

        final NicoNicoFeatures features = UnityNicoNicoFeatures.createFeatures(featuresString);

        // The Activity is stored before NicoNico.initialize, so getSurfaceView can use it later in
        // this method.
        this.activity = activity;
        NicoNico.initialize(activity, clientId, clientSecret, features);
        NicoNico nicoNico = NicoNico.getSharedInstance();
        nicoNico.setConfigurationMode(configurationMode);
        nicoNico.setEventListener(new UnityEventListener(this));

        try {
            // Scans only fields declared on the Activity's own class, not inherited ones, and
            // reads the first field whose type is UnityPlayer.
            Class clazz = activity.getClass();
            Logger.d(logTag, "ActivityClass Name = " + clazz.getName());
            Field field = null;
            for (Field f : clazz.getDeclaredFields()) {
                if (f.getType().getName().equals("com.unity3d.player.UnityPlayer")) {
                    field = f;
                    break;
                }
            }

            if (field != null) {
                field.setAccessible(true);
                unityPlayer = field.get(activity);

                if (unityPlayer != null) {
                    Logger.d(logTag, "success get unityplayer");
                } else {
                    Logger.d(logTag, "failed get unityplayer");
                }
            } else {
                Logger.d(logTag, "failed get UnityPlayer Field");
            }
        } catch (Exception e) {
            Logger.d(logTag, "failed get unityplayer : " + e.getLocalizedMessage());
            // A reflection exception returns here, so native setup, the camera wrapper, audio and
            // renderer hooks are never created. A missing field or a null player only logs and
            // continues.
            return;
        }

        NativeUtil.initialize();
        cameraWrapper = new CameraWrapper(nicoNico.getCamera());

        // Frame rate and channels both 0 select FMOD; both positive select the listener client
        // with those values; any other mix, such as 60 and 0, sets up neither.
        if (framePerSecond == 0 && channels == 0) {
            audioClient = AudioSystem.createFMODAudioClient();
            audioClient.setup();
        } else if (framePerSecond > 0 && channels > 0) {
            audioListenerClient = AudioSystem.createAudioListenerClient();
            audioListenerClient.setup(framePerSecond, channels);
        }

        // The measured size of a found SurfaceView overrides the passed-in size, which is used
        // only as a fallback.
        SurfaceView surfaceView = getSurfaceView();
        if (surfaceView != null) {
            surfaceWidth = surfaceView.getWidth();
            surfaceHeight = surfaceView.getHeight();
        }

        // unityVersion is parsed as a float, so "4.6" gives 4.6 and takes the native hook in
        // setup; text that parseFloat cannot read throws NumberFormatException out of this method.
        rendererHooks = new UnityRendererHooks(activity, Float.parseFloat(unityVersion), surfaceWidth, surfaceHeight);
        rendererHooks.setup();
    }

    /**
     * SDKの子ビューが表示されているかどうかを取得します。
     * @return ビューが表示されている場合は<code>true</code>、そうでない場合は<code>false</code>。
     */
    public boolean isChildViewVisible() {
        return NicoNico.getSharedInstance().isChildViewVisible();
    }

    /**
     * 現在SDKが独自に使用しているビューが表示されているかどうか取得します。
     * @return ビューが表示されている場合は<code>true</code>、そうでない場合は<code>false</code>。
     */
    public boolean isViewVisible() {
        return NicoNico.getSharedInstance().isViewVisible();
    }

    /**
     * アプリケーション再開時に呼び出されます。現在は何も行いません。
     */
    public void onResume() {

    }

    /**
     * 描画終了をレンダラーフックに通知します。
     */
    public void onEndDraw() {
        if (rendererHooks != null) {
            rendererHooks.onEndDraw();
        }
    }

    /**
     * アプリケーション一時停止時に処理を通知します。
     */
    public void onPause() {
        if (rendererHooks != null) {
            rendererHooks.onPause();
        }
    }

    // Prefers the live SurfaceView size over the arguments, as initNicoNicoSdk does. rendererHooks
    // is dereferenced without a check, so this requires a completed initNicoNicoSdk.
    public void onScreenSizeChange(int surfaceWidth, int surfaceHeight) {
        SurfaceView surfaceView = getSurfaceView();
        if (surfaceView != null) {
            surfaceWidth = surfaceView.getWidth();
            surfaceHeight = surfaceView.getHeight();
        }

        rendererHooks.onScreenSizeChange(surfaceWidth, surfaceHeight);
    }

    /**
     * オーディオの更新を知らせます。
     * @param data 入力データです。
     * @param outs 出力データです。
     */
    public void onUpdateAudioData(final float[] data, final float[] outs) {
        // オーディオリスナーが無い場合は何もしない
        if (audioListenerClient != null) {
            audioListenerClient.onUpdateAudioData(data, outs);
        }
    }

    /**
     * フレームレートを指定します。現在は何も行いません。
     * @param framesPerSecond 1秒あたりのフレーム数。
     */
    public void setFramesPerSecond(final int framesPerSecond) {

    }

    /**
     * niconicoの投稿メニュー画面を表示します。
     */
    public boolean showPublishMenu() {
        return NicoNico.getSharedInstance().showPublishMenu();
    }

    /**
     * JSONで指定したタイトル・説明・編集不可タグで投稿画面を表示します。
     * @param json JSON形式の設定データ。
     * @return 成功した場合はtrue、失敗した場合はfalse。
     */
    public boolean showPublishView(final String json) {
        boolean success = false;
        try {
            // Expects an object with string title, string description and an array uneditableTags,
            // e.g. {"title":"t","description":"d","uneditableTags":["a"]}. A missing key or
            // malformed text throws JSONException, which is logged, and the method returns false.
            JSONObject jsonObject = new JSONObject(json);
            String title = jsonObject.getString("title");
            String description = jsonObject.getString("description");
            List<String> uneditableTags = new ArrayList<String>();
            JSONArray uneditableTagsArray = jsonObject.getJSONArray("uneditableTags");
            // Tags are copied in array order, and each must be readable as a string.
            for (int i = 0; i < uneditableTagsArray.length(); i++) {
                uneditableTags.add(uneditableTagsArray.getString(i));
            }

            success = NicoNico.getSharedInstance().showPublishViewWithTitle(title, description, uneditableTags);

        } catch (JSONException e) {
            Logger.d(logTag, e.getLocalizedMessage());
        }

        return success;
    }
}
