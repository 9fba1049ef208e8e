/*
 * Receives the result of LiveInfoFetchTask for both newly created and resumed broadcasts. On
 * success it passes the program, comment thread and entry stream to the listener registered
 * through setDismissListener and then calls showErrorView on the view; on error it shows a dialog
 * with a cancel action and a settings button that opens the account screen.
 */
package jp.solveren.android.sdk.ui.livecreate;

import jp.solveren.android.sdk.R;
import jp.solveren.android.sdk.program.EntrypointStream;
import jp.solveren.android.sdk.program.Program;
import jp.solveren.android.sdk.program.ProgramThread;
import jp.solveren.android.sdk.core.common.ApiException;
import jp.solveren.android.sdk.ui.dialog.ErrorDialog;

final class LiveCreateTaskListener implements LiveInfoFetchTask.LiveInfoListener {

    final LiveCreateView parent;

    LiveCreateTaskListener(LiveCreateView parent) {
        this.parent = parent;
    }

    @Override
    public final void onLiveInfoReady(Program program, ProgramThread commentThread, EntrypointStream entryPointStream) {

        // 作成結果を反映後、画面を閉じる。
        parent.resultListener.onLiveInfoReady(program, commentThread, entryPointStream);
        parent.showErrorView();
    }

    @Override
    public final void onError(ApiException.ApiErrorCode errorCode) {
        ErrorDialog
            .create(
                parent.context,
                parent.session,
                errorCode,
                new CancelClickListener(this))
            .setNegativeButton(
                R.string.niconico_sdk_prefix_livecreateview_setting,
                new SettingClickListener(this))
            .show();
    }
}
