package jp.solveren.android.sdk;

/**
 * The signed-in niconico user.
 */
public final class NicoNicoUser {
    private final String userId;
    private final String nickname;
    private final boolean premium;

    /**
     * Holds the values exactly as given; nothing here checks them for null or empty.
     */
    public NicoNicoUser(String userId, String nickname, boolean premium) {
        this.userId = userId;
        this.nickname = nickname;
        this.premium = premium;
    }

    public final String getUserId() {
        return this.userId;
    }

    public final String getNickname() {
        return this.nickname;
    }

    public final boolean isPremium() {
        return this.premium;
    }
}
