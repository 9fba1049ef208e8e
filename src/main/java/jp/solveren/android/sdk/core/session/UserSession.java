/*
 * Holds the signed-in user's access token, the user and the id of the last created program, each
 * null until set. The fields are volatile, so a value written on one thread is seen by the next
 * read on another, but the three are set one by one and not as a unit.
 */
package jp.solveren.android.sdk.core.session;

import jp.solveren.android.sdk.internal.api.auth.AccessToken;
import jp.solveren.android.sdk.model.api.user.User;

/**
 * The signed-in user, the access token its requests carry, and the program it created last.
 */
public final class UserSession {

    private volatile AccessToken accessToken;

    private volatile User user;

    private volatile String liveId;

    public final AccessToken getAccessToken() {
        return this.accessToken;
    }

    public final void setAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public final User getUser() {
        return this.user;
    }

    public final void setUser(User user) {
        this.user = user;
    }

    public final String getLiveId() {
        return this.liveId;
    }

    public final void setLiveId(String liveId) {
        this.liveId = liveId;
    }
}
