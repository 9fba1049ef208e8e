package jp.solveren.android.sdk.core.api.live.community;

/**
 * A community a program is broadcast in.
 */
public interface Community {
    /**
     * The key that BasicCommunity uses for equals and hashCode.
     */
    String getId();

    String getName();

    String getIconUrl();
}
