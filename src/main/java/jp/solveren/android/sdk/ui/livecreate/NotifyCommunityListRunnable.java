/*
 * Delivers the community list from CreateLiveTask to its listener on the handler's thread, reading
 * the listener field when run rather than when posted.
 */
package jp.solveren.android.sdk.ui.livecreate;

import java.util.List;

final class NotifyCommunityListRunnable implements Runnable {
    final List communities;
    final CreateLiveTask outer;

    NotifyCommunityListRunnable(CreateLiveTask task, List communities) {
        this.outer = task;
        this.communities = communities;
    }

    @Override
    public final void run() {
        this.outer.listener.onCommunityListReady(this.communities);
    }
}
