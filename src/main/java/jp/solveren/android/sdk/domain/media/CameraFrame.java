package jp.solveren.android.sdk.domain.media;

import jp.solveren.android.sdk.infrastructure.image.FrameOrientation;
import jp.solveren.android.sdk.infrastructure.memory.FrameMemory;

/**
 * One camera picture with the way it must be turned.
 */
public interface CameraFrame {
    CameraSettings getSettings();

    FrameOrientation getOrientation();

    FrameMemory getMemory();
}
