/*
 * Turns SDK objects into the JSONObjects that are handed to Unity, with one nested subclass for
 * each type. Each subclass fills in the keys inside encode, and encodeObject wraps that call so
 * that a failure gives an empty object instead of an exception.
 */
package jp.solveren.android.sdk.bindings.unity;

import jp.solveren.android.sdk.NicoNicoComment;
import jp.solveren.android.sdk.NicoNicoError;
import jp.solveren.android.sdk.NicoNicoProgramStatistics;
import jp.solveren.android.sdk.NicoNicoUser;
import jp.solveren.android.sdk.infrastructure.Logger;
import jp.solveren.android.sdk.program.Program;
import jp.solveren.android.sdk.program.ProgramTagItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encodes an SDK object as the JSON Unity receives (snake_case keys); a value that cannot be
 * encoded gives an empty object.
 */
public abstract class JSONConverter<T> {

    /**
     * Package-private, so only classes in this package can supply encoders.
     */
    abstract void encode(T object, JSONObject json) throws JSONException;

    public final JSONObject encodeObject(T object) {
        JSONObject json = new JSONObject();
        try {
            encode(object, json);
        } catch (JSONException e) {
            Logger.e(UnityWrapper.logTag, "failed to encode " + object, e);
            // Replaces a partly filled object, so that Unity gets either every key or none of
            // them.
            json = new JSONObject();
        }
        return json;
    }

    public static class NicoNicoCommentJSONConverter extends JSONConverter<NicoNicoComment> {
        @Override
        final void encode(NicoNicoComment comment, JSONObject json) throws JSONException {
            // With org.json, putting a null value removes the key, so a null text or user id
            // leaves that key out of the object.
            json.put("number", comment.getNumber()).put("text", comment.getText()).put("user_id", comment.getUserId())
                    .put("vpos", comment.getVpos()).put("is_broadcaster", comment.isBroadcaster());
        }
    }

    public static class NicoNicoUserJSONConverter extends JSONConverter<NicoNicoUser> {
        @Override
        final void encode(NicoNicoUser user, JSONObject json) throws JSONException {
            json.put("user_id", user.getUserId()).put("nickname", user.getNickname()).put("is_premium", user.isPremium());
        }
    }

    public static class NicoNicoErrorJSONConverter extends JSONConverter<NicoNicoError> {
        @Override
        final void encode(NicoNicoError error, JSONObject json) throws JSONException {
            json.put("code", error.getCode()).put("message", error.getMessage());
        }
    }

    public static class NicoNicoProgramJSONConverter extends JSONConverter<Program> {
        @Override
        final void encode(Program program, JSONObject json) throws JSONException {
            JSONArray tags = new JSONArray();
            for (ProgramTagItem tag : program.getTags()) {
                tags.put(tag.getText());
            }
            // end_time is in whole seconds: the milliseconds are divided by 1000 and truncated, so
            // 1500 ms becomes 1.
            json.put("id", program.getId()).put("title", program.getTitle()).put("description", program.getDescription())
                    .put("end_time", program.getEndTime().getTimeInMillis() / 1000).put("tags", tags);
        }
    }

    public static class NicoNicoProgramStatisticsJSONConverter extends JSONConverter<NicoNicoProgramStatistics> {
        @Override
        final void encode(NicoNicoProgramStatistics statistics, JSONObject json) throws JSONException {
            // The counts are copied as they are, without rescaling.
            json.put("watch_count", statistics.getWatchCount()).put("comment_count", statistics.getCommentCount())
                    .put("timeshift_reservation_count", statistics.getTimeshiftReservationCount());
        }
    }
}
