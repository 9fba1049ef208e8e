/*
 * Button handler for the Twitter token error dialog; whatever button id is clicked, it calls
 * goBack on the LiveCreateView reached through the error runnable and its task.
 */
package jp.solveren.android.sdk.ui.livecreate;

import android.content.DialogInterface;

final class RetryClickListener
    implements DialogInterface.OnClickListener {

    final TwitterTokenErrorRunnable task;

    RetryClickListener(TwitterTokenErrorRunnable task) {
        this.task = task;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        // このViewにおける、キャンセル時変化点。
        // 生放送設定画面の表示に戻る。
        task.task.parent.parent.goBack();
    }
}
