package jp.solveren.android.sdk.program;

/**
 * The user who broadcasts a program.
 */
public final class Broadcaster {

    private final String userId;

    private final String nickname;

    public Broadcaster(String userId, String nickname) {
        this.userId = userId;
        this.nickname = nickname;
    }
}
