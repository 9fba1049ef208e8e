/*
 * Delivers the newly created live id from LiveIdFetchTask to its listener's onLiveIdReady on the
 * handler's thread.
 */
package jp.solveren.android.sdk.ui.livecreate;

final class NotifyLiveIdRunnable implements Runnable {
    final LiveIdFetchTask outer;
    final String liveId;

    NotifyLiveIdRunnable(LiveIdFetchTask task, String liveId) {
        this.outer = task;
        this.liveId = liveId;
    }

    @Override
    public final void run() {
        this.outer.listener.onLiveIdReady(this.liveId);
    }
}
