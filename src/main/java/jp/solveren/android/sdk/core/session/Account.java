package jp.solveren.android.sdk.core.session;

import jp.solveren.android.sdk.model.api.user.User;

/**
 * The signed-in account as the live-create form sees it: its user and its Twitter sign-in.
 */
public final class Account {

    private final SessionContext session;

    private final TwitterTokenStore twitterTokenStore;

    Account(SessionContext session) {
        this.session = session;
        // One store per Account, built over the session state's share settings.
        this.twitterTokenStore = new TwitterTokenStore(session.getState().getShareSettings());
    }

    public final User getUser() {
        // Read on each call, so it follows a change of signed-in user.
        return this.session.getSession().getUser();
    }

    public final TwitterTokenStore getTwitterTokenStore() {
        return this.twitterTokenStore;
    }
}
