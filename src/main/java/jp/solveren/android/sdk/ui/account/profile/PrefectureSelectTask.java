/*
 * Click handler for the prefecture button. It opens a cancelable single-choice list of prefectures
 * with the one in the edit view's prefecture field checked, and hands the choice to a
 * PrefectureSelectListener built around this task. The click runs only when the condition passed
 * to GuardedClickListener allows it.
 */
package jp.solveren.android.sdk.ui.account.profile;

import android.content.Context;
import android.widget.TextView;

import jp.solveren.android.sdk.R;
import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.ui.GuardedClickListener;
import jp.solveren.android.sdk.ui.dialog.DialogFactory;

final class PrefectureSelectTask extends GuardedClickListener {

    final ProfileEditView profileEditView;
    final SessionContext sessionContext;
    final Context context;
    final TextView prefectureView;

    PrefectureSelectTask(ProfileEditView profileEditView, GuardedClickListener.ClickCondition clickCondition,
            SessionContext sessionContext, Context context, TextView prefectureView) {
        super(clickCondition);
        this.profileEditView = profileEditView;
        this.sessionContext = sessionContext;
        this.context = context;
        this.prefectureView = prefectureView;
    }

    @Override
    protected final void onClickAllowed() {
        // As the country list: the chosen prefecture is checked, -1 checks none.
        int selectedIndex = this.profileEditView.prefecture == null ? -1 : this.profileEditView.prefecture.ordinal();
        // The enum ordinal is used as the row position, so the Prefecture order has to match the
        // string array. For example, ordinal 12 checks row 12, and -1 leaves every row unchecked.
        DialogFactory.wrap(this.sessionContext, this.profileEditView.createListDialogBuilder(this.context, selectedIndex)
                .setSingleChoiceItems(R.array.niconico_sdk_prefix_prefectures, selectedIndex, new PrefectureSelectListener(this)))
                .setCancelable().show();
    }
}
