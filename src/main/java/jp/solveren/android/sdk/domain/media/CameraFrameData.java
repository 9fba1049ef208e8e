/*
 * Immutable CameraFrame holding the settings, orientation and frame memory given to its
 * constructor. The getters return those same references, so whoever keeps the frame shares its
 * memory with the code that made it. None of the arguments is checked for null.
 */
package jp.solveren.android.sdk.domain.media;

import jp.solveren.android.sdk.infrastructure.image.FrameOrientation;
import jp.solveren.android.sdk.infrastructure.memory.FrameMemory;

public final class CameraFrameData implements CameraFrame {
    private final CameraSettings settings;
    private final FrameOrientation orientation;
    private final FrameMemory memory;

    public CameraFrameData(CameraSettings settings, FrameOrientation orientation, FrameMemory memory) {
        this.settings = settings;
        this.orientation = orientation;
        this.memory = memory;
    }

    @Override
    public final CameraSettings getSettings() {
        return this.settings;
    }

    @Override
    public final FrameOrientation getOrientation() {
        return this.orientation;
    }

    @Override
    public final FrameMemory getMemory() {
        return this.memory;
    }
}
