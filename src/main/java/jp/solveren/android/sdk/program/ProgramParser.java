/*
 * Turns the body of a successful program request into a Program, reading everything from
 * data.program. Nested parts (audiences, statistics, broadcaster, community, tags) are converted
 * first and then passed with the scalar fields to one ProgramImpl constructor. A missing or
 * unconvertible required key, or an audience value AudienceType does not know, ends the parse with
 * InvalidResponseException, so no partial Program is returned.
 */
package jp.solveren.android.sdk.program;

import java.util.ArrayList;
import java.util.List;

import jp.solveren.android.sdk.internal.api.exception.general.InvalidResponseException;
import jp.solveren.android.sdk.core.api.live.community.BasicCommunity;
import jp.solveren.android.sdk.internal.core.util.DateParser;
import jp.solveren.android.sdk.internal.core.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ProgramParser {

    public static Program parseProgram(String json) throws InvalidResponseException {
        try {
            JSONObject programJson = new JSONObject(json).getJSONObject("data").getJSONObject("program");
            // Each entry must be a string equal to an AudienceType value; for example
            // ["all","niconico_user"] gives [ALL, NICONICO_USER], and an empty array gives an
            // empty list.
            JSONArray permittedAudiencesJson = programJson.getJSONArray("permittedAudience");
            List<AudienceType> permittedAudiences = new ArrayList();
            int i = 0;
            int count = permittedAudiencesJson.length();
            while (i < count) {
                permittedAudiences.add(AudienceType.fromValue(permittedAudiencesJson.getString(i)));
                i++;
            }
            JSONObject statisticsJson = programJson.getJSONObject("statistics");
            // Constructor order is watch, comment, then timeshift reservation count.
            StatisticsCountsImpl statistics = new StatisticsCountsImpl(statisticsJson.getInt("watchCount"), statisticsJson.getInt("commentCount"), statisticsJson.getInt("timeshiftReservationCount"));
            JSONObject userJson = programJson.getJSONObject("broadcaster");
            Broadcaster broadcaster = new Broadcaster(userJson.getString("userId"), userJson.getString("nickname"));
            // The community sits under programProvider, so both objects must be present.
            JSONObject communityJson = programJson.getJSONObject("programProvider").getJSONObject("community");
            BasicCommunity community = new BasicCommunity(communityJson.getString("id"), communityJson.getString("name"), communityJson.getString("thumbnailUrl"));
            // Each tag object needs a type string for TagType.fromValue and a text string.
            JSONArray tagsJson = programJson.getJSONArray("tags");
            List<ProgramTagItem> tags = new ArrayList();
            i = 0;
            count = tagsJson.length();
            while (i < count) {
                JSONObject tagJson = tagsJson.getJSONObject(i);
                tags.add(new ProgramTag(TagType.fromValue(tagJson.getString("type")), tagJson.getString("text")));
                i++;
            }
            // The oauth object itself is fetched with getJSONObject, so its absence fails the
            // parse even though clientId inside it goes through optString; open and begin times
            // and the three boolean flags are parsed here though Program does not expose them.
            return new ProgramImpl(programJson.getString("id"), programJson.getString("title"), programJson.getString("description"), DateParser.parse(programJson.getString("createdTime")), DateParser.parse(programJson.getString("updatedTime")), DateParser.parse(programJson.getString("openTime")), DateParser.parse(programJson.getString("beginTime")), DateParser.parse(programJson.getString("endTime")), JsonUtils.optString(programJson, "largeThumbnailUrl"), JsonUtils.optString(programJson, "smallThumbnailUrl"), permittedAudiences, programJson.getBoolean("timeshiftEnabled"), programJson.getString("category"), programJson.getBoolean("isTotsumachi"), programJson.getBoolean("isKaodashi"), programJson.getBoolean("isCruisemachi"), statistics, broadcaster, community, programJson.getBoolean("tagEditAllowed"), tags, JsonUtils.optString(programJson.getJSONObject("oauth"), "clientId"));
        } catch (JSONException exception) {
            throw new InvalidResponseException();
        } catch (IllegalArgumentException exception) {
            throw new InvalidResponseException();
        }
    }
}
