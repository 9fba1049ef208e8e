package jp.solveren.android.sdk.core.api.live.community;

/**
 * Immutable community. Two communities are equal when their ids are, so a saved community is
 * found again in a freshly loaded list.
 */
public final class BasicCommunity implements Community {

    private final String id;

    private final String name;

    private final String iconUrl;

    public BasicCommunity(String id, String name, String iconUrl) {
        this.id = id;
        this.name = name;
        this.iconUrl = iconUrl;
    }

    @Override
    public final String getId() {
        return this.id;
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public final String getIconUrl() {
        return this.iconUrl;
    }

    @Override
    public final boolean equals(Object other) {
        // Only a non-null id can match, and any Community implementation with the same id counts
        // as equal, so the saved community's class does not matter.
        return other instanceof Community && this.id != null && this.id.equals(((Community) other).getId());
    }

    @Override
    public final int hashCode() {
        // 0 for a null id keeps equal objects at equal hashes.
        return this.id == null ? 0 : this.id.hashCode();
    }
}
