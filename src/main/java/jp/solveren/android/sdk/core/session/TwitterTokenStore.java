package jp.solveren.android.sdk.core.session;

import jp.solveren.android.sdk.core.api.twitter.oauth.RequestToken;

/**
 * Keeps the Twitter access token; once one is saved, sharing on Twitter is on.
 */
public final class TwitterTokenStore {

    private final SessionState.ShareSettings shareSettings;

    private volatile RequestToken token;

    TwitterTokenStore(SessionState.ShareSettings shareSettings) {
        this.shareSettings = shareSettings;
    }

    public final void save(RequestToken token) {
        this.token = token;
        // Saving a token turns sharing on; nothing in this class turns it back off.
        this.shareSettings.setTwitterOn(true);
    }

    /** The saved access token, or null before Twitter sign-in. */
    public final RequestToken load() {
        return this.token;
    }
}
