/*
 * Carries the live-create form's values and turns them into the JSON body that LiveCreateApiClient
 * POSTs. The fields are fixed in the constructor and read only by toJson, which flattens the
 * audience and tag lists into JSON arrays.
 */
package jp.solveren.android.sdk.core.api.live.create;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.solveren.android.sdk.program.AudienceType;
import jp.solveren.android.sdk.program.ProgramTag;

/**
 * The program to create, as the live-create form filled it in.
 */
public final class LiveCreateRequest {

    private final String communityId;
    private final String title;
    private final String description;
    private final List<AudienceType> permittedAudiences;
    private final boolean timeshiftEnabled;
    private final String category;
    private final boolean kaodashi;
    private final List<ProgramTag> tags;
    private final boolean disableAd;

    public LiveCreateRequest(String communityId, String title, String description,
            List<AudienceType> permittedAudiences, boolean timeshiftEnabled, String category, boolean kaodashi,
            List<ProgramTag> tags, boolean disableAd) {
        this.communityId = communityId;
        this.title = title;
        this.description = description;
        this.permittedAudiences = permittedAudiences;
        this.timeshiftEnabled = timeshiftEnabled;
        this.category = category;
        this.kaodashi = kaodashi;
        this.tags = tags;
        this.disableAd = disableAd;
    }

    /**
     * Package-private, so only classes in this package can build the body.
     */
    final JSONObject toJson() throws JSONException {
        JSONArray audiences = new JSONArray();
        // permittedAudiences and tags must be non-null, since both loops iterate them directly;
        // each audience is sent as its toString text, in list order.
        for (AudienceType audience : this.permittedAudiences) {
            audiences.put(audience.toString());
        }
        JSONArray tagArray = new JSONArray();
        for (ProgramTag tag : this.tags) {
            // Each tag becomes an object with a type key (its type's toString) and a text key,
            // keeping list order.
            tagArray.put(new JSONObject().put("type", tag.getType().toString()).put("text", tag.getText()));
        }
        // Keys match the field names except kaodashi, which is sent as isKaodashi.
        return new JSONObject().put("communityId", this.communityId).put("title", this.title)
                .put("description", this.description).put("permittedAudiences", audiences)
                .put("timeshiftEnabled", this.timeshiftEnabled).put("category", this.category)
                .put("isKaodashi", this.kaodashi).put("tags", tagArray).put("disableAd", this.disableAd);
    }
}
