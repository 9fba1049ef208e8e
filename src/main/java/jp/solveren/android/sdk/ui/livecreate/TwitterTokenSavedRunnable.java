/*
 * Posted after the Twitter access token is saved; calls goBack on the LiveCreateView that owns the
 * token task.
 */
package jp.solveren.android.sdk.ui.livecreate;

final class TwitterTokenSavedRunnable implements Runnable {

    final SaveTwitterTokenTask task;

    TwitterTokenSavedRunnable(SaveTwitterTokenTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.parent.parent.goBack();
    }
}
