package jp.solveren.android.sdk.ui.livecreate;

import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.ui.GuardedClickListener;

final class CommunityCheckAction extends GuardedClickListener {

    private final LiveCreateFormView view;
    private final SessionContext account;

    CommunityCheckAction(LiveCreateFormView view, GuardedClickListener.ClickCondition dialogListener, final SessionContext account) {
        super(dialogListener);
        this.view = view;
        this.account = account;
    }

    /**
     * A checked Twitter toggle is turned off and the Twitter sign-in started with loading shown;
     * otherwise navigation goes back one page.
     */
    @Override
    protected final void onClickAllowed() {
        if (view.twitterToggle.isChecked()) {
            view.twitterToggle.setChecked(false);
            if (view.listener != null) {
                view.showLoading();
                view.listener.onTwitterAuthRequested();
            }
        } else {
            // turned off: the next forms open with Twitter off too
            account.getState().getShareSettings().setTwitterOn(false);
            account.getUiController().getNavigation().goBack();
        }
    }
}
