/*
 * Callback for captured frames from the dispatch thread and for renderer initialization failures.
 */
package jp.solveren.android.sdk.infrastructure.capture;

public interface FrameListener {
    void onFrame(CapturedFrame renderedFrame);
    void onError();
}
