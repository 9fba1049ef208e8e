/*
 * Stand-in for the broadcast SDK's native capture and render library (libnicocapture), loaded by
 * NativeUtil: it keeps the capture settings it is given, and fills each captured frame with blank
 * (zero) RGBA pixels of the preview size instead of reading the game's GL frame buffer.
 * Built for the host with gcc by the Maven build (see pom.xml).
 */
#include <jni.h>
#include <string.h>

#define SGS(name) Java_jp_solveren_android_sdk_infrastructure_capture_ScreenGrabberService_##name
#define URH(name) Java_jp_solveren_android_sdk_bindings_unity_UnityRendererHooks_##name

static int initialized, started, cameraPreview, menuPreview;
static int screenWidth, screenHeight, frameRate, previewWidth = 512, previewHeight = 288;
static int params[18];
static int cameraFrameWidth, cameraFrameHeight, cameraFrames;

JNIEXPORT jboolean JNICALL SGS(native_1initialize)(JNIEnv *env, jclass cls, jint width, jint height) {
    screenWidth = width;
    screenHeight = height;
    initialized = width > 0 && height > 0;
    return initialized ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL SGS(native_1start)(JNIEnv *env, jclass cls) { started = initialized; }
JNIEXPORT void JNICALL SGS(native_1stop)(JNIEnv *env, jclass cls) { started = 0; }
JNIEXPORT void JNICALL SGS(native_1finalize)(JNIEnv *env, jclass cls) { initialized = started = 0; }
JNIEXPORT void JNICALL SGS(native_1startCameraPreviewRendering)(JNIEnv *env, jclass cls, jint width) { cameraPreview = width; }
JNIEXPORT void JNICALL SGS(native_1stopCameraPreviewRendering)(JNIEnv *env, jclass cls) { cameraPreview = 0; }
JNIEXPORT void JNICALL SGS(native_1startCameraPreviewRenderingForMenu)(JNIEnv *env, jclass cls, jint l, jint t, jint w, jint h) { menuPreview = 1; }
JNIEXPORT void JNICALL SGS(native_1stopCameraPreviewRenderingForMenu)(JNIEnv *env, jclass cls) { menuPreview = 0; }

JNIEXPORT void JNICALL SGS(native_1updateCaptureParameters)(JNIEnv *env, jclass cls, jint rate,
        jint pw, jint ph, jint mw, jint mh, jint vl, jint vt, jint vw, jint vh, jint cl, jint ct, jint cw, jint ch,
        jint rotation, jboolean flip, jboolean mirrored, jboolean drawingMirror, jboolean invert) {
    int values[18] = {rate, pw, ph, mw, mh, vl, vt, vw, vh, cl, ct, cw, ch, rotation, flip, mirrored, drawingMirror, invert};
    memcpy(params, values, sizeof params);
    frameRate = rate;
    previewWidth = pw;
    previewHeight = ph;
}

JNIEXPORT void JNICALL SGS(native_1setCameraFrame)(JNIEnv *env, jclass cls, jboolean delay, jint w, jint h,
        jbyteArray data, jint dw, jint dh, jfloat u1, jfloat v1, jfloat u2, jfloat v2, jint o, jint id, jint cw, jint ch) {
    cameraFrameWidth = w;
    cameraFrameHeight = h;
    cameraFrames++;
}

JNIEXPORT void JNICALL SGS(native_1setCameraFrameWithPosition)(JNIEnv *env, jclass cls, jboolean delay, jint w, jint h,
        jbyteArray data, jint position, jfloat u1, jfloat v1, jfloat u2, jfloat v2, jfloat left, jint o, jint id, jint cw, jint ch) {
    cameraFrameWidth = w;
    cameraFrameHeight = h;
    cameraFrames++;
}

/* 1 while capturing: the frame about to be drawn will be captured. */
JNIEXPORT jint JNICALL SGS(native_1beforeRender)(JNIEnv *env, jclass cls) { return started; }

/* Fills dst (its width, height and pixels fields) with a blank frame of the preview size. */
JNIEXPORT jboolean JNICALL SGS(native_1afterRender)(JNIEnv *env, jclass cls, jobject dst) {
    if (!started || dst == NULL) {
        return JNI_FALSE;
    }
    jclass frameClass = (*env)->GetObjectClass(env, dst);
    jbyteArray pixels = (*env)->NewByteArray(env, previewWidth * previewHeight * 4);
    if (pixels == NULL) {
        return JNI_FALSE;
    }
    (*env)->SetIntField(env, dst, (*env)->GetFieldID(env, frameClass, "width", "I"), previewWidth);
    (*env)->SetIntField(env, dst, (*env)->GetFieldID(env, frameClass, "height", "I"), previewHeight);
    (*env)->SetObjectField(env, dst, (*env)->GetFieldID(env, frameClass, "pixels", "[B"), pixels);
    return JNI_TRUE;
}

/* The render-function hook of Unity below 5: nothing to hook here, so it only reports success. */
JNIEXPORT jboolean JNICALL URH(native_1setup)(JNIEnv *env, jobject self) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL URH(native_1terminate)(JNIEnv *env, jobject self) { return JNI_TRUE; }
