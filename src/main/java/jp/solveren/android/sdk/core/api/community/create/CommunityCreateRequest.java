/*
 * Immutable holder of a community's name, description and tags, turned into a JSON request body by
 * the package-private toJson.
 */
package jp.solveren.android.sdk.core.api.community.create;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A community to create: its name, description and tags.
 */
public final class CommunityCreateRequest {

    private final String name;

    private final String description;

    private final List<String> tags;

    public CommunityCreateRequest(String name, String description, List<String> tags) {
        this.name = name;
        this.description = description;
        this.tags = tags;
    }

    final JSONObject toJson() throws JSONException {
        // Tags become a JSON array in list order, built by passing the list to the JSONArray
        // constructor.
        return new JSONObject().put("name", this.name).put("description", this.description)
                .put("tags", new JSONArray(this.tags));
    }
}
