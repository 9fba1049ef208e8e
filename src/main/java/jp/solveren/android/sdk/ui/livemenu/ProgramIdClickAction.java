/*
 * A guarded click handler that puts the program id on the system clipboard and confirms with a
 * short toast. It uses the context kept on the LiveMenuView for both.
 */
package jp.solveren.android.sdk.ui.livemenu;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import jp.solveren.android.sdk.R;
import jp.solveren.android.sdk.ui.GuardedClickListener;

/**
 * A tap on the program id copies it, so the broadcaster can share it.
 */
final class ProgramIdClickAction extends GuardedClickListener {
    final LiveMenuView view;
    final String programId;

    ProgramIdClickAction(LiveMenuView view, ClickCondition condition, String programId) {
        super(condition);
        this.view = view;
        this.programId = programId;
    }

    @Override
    protected void onClickAllowed() {
        ClipboardManager clipboard = (ClipboardManager) view.context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The id serves as both the clip's label and its text, and setting it replaces whatever
        // the clipboard held before.
        clipboard.setPrimaryClip(ClipData.newPlainText(programId, programId));
        Toast.makeText(view.context, R.string.niconico_sdk_prefix_livemenuview_copy_program_id, Toast.LENGTH_SHORT).show();
    }
}
