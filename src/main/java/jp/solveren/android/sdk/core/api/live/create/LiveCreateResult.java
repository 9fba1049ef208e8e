/*
 * Immutable holder of the liveId that the program-create reply returned.
 */
package jp.solveren.android.sdk.core.api.live.create;

/**
 * The program created.
 */
public final class LiveCreateResult {

    private final String liveId;

    public LiveCreateResult(String liveId) {
        this.liveId = liveId;
    }

    public final String getLiveId() {
        return this.liveId;
    }
}
