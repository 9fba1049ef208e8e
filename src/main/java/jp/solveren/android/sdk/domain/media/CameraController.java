package jp.solveren.android.sdk.domain.media;

import jp.solveren.android.sdk.domain.listener.DataListener;
import jp.solveren.android.sdk.domain.media.exception.CameraException;

/**
 * The camera of a broadcast: opened, it hands each frame to its listener until stopped.
 */
public interface CameraController {
    /**
     * Throws CameraException when the camera cannot be opened.
     */
    void open() throws CameraException;

    void setFrameListener(DataListener<CameraFrame> frameListener);

    void stop();
}
