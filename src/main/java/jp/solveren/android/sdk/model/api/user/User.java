/*
 * A value object holding a user's id, nickname and account type, which the constructor sets once
 * and the getters read back.
 */
package jp.solveren.android.sdk.model.api.user;

import jp.solveren.android.sdk.core.api.user.AccountType;

/**
 * The signed-in niconico user.
 */
public final class User {

    private final String id;

    private final String nickname;

    private final AccountType accountType;

    public User(String id, String nickname, AccountType accountType) {
        this.id = id;
        this.nickname = nickname;
        // Each value is stored exactly as given, null included, so any checks belong with the code
        // that builds it.
        this.accountType = accountType;
    }

    public final String getId() {
        return this.id;
    }

    public final String getNickname() {
        return this.nickname;
    }

    public final AccountType getAccountType() {
        return this.accountType;
    }
}
