/*
 * Static helpers that turn achievement requests into JSON bodies and server replies into
 * Achievement, UserAchievementResult and id-to-time maps. URL fields go through
 * LeaderboardJSONHandler.resolveUrl, and the time map reuses the leaderboard parser, so both kinds
 * of reply must keep the same shape.
 */
package com.valvalio.ayplus.game.achievement;

import java.util.ArrayList;
import java.util.HashMap;

import com.valvalio.ayplus.game.leaderboard.LeaderboardJSONHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes the achievement request bodies and reads the replies. Every reply wraps its data in
 * "entry": a list of objects, or one object for an update. A reply that does not have this shape
 * throws JSONException, which the caller reports as RSP_STATUS_INTERNAL_ERROR.
 */
public final class AchievementJSONHandler {

    /**
     * Not instantiable; every member is static.
     */
    private AchievementJSONHandler() {
    }

    /**
     * Body of an increment by numSteps, e.g. {"count":3}.
     */
    public static JSONObject writeCount(final int numSteps) throws JSONException {
        final JSONObject data = new JSONObject();
        data.put("count", numSteps);
        return data;
    }

    /**
     * Body of a status change, e.g. {"status":2} to unlock.
     */
    public static JSONObject writeStatus(final int status) throws JSONException {
        final JSONObject data = new JSONObject();
        data.put("status", status);
        return data;
    }

    /**
     * Body of a load of some achievements, e.g. {"ids":["a1","a2"]}.
     */
    public static JSONObject writeAchievements(final ArrayList ids) throws JSONException {
        // The list items become the array items in their order; an empty list yields {"ids":[]}.
        final JSONObject data = new JSONObject();
        data.put("ids", new JSONArray(ids));
        return data;
    }

    /**
     * Only id is required: an entry without it throws JSONException and the whole load fails,
     * while every other field falls back to an empty string or zero. When host is null, resolveUrl
     * leaves the icon URLs as sent.
     */
    public static AchievementCollection parseJsonforAchievement(final String json, final String host) throws JSONException {
        final JSONArray entries = new JSONObject(json).getJSONArray("entry");
        final ArrayList<Achievement> achievements = new ArrayList<Achievement>();
        for (int i = 0; i < entries.length(); i++) {
            final JSONObject o = entries.getJSONObject(i);
            achievements.add(new Achievement(o.getString("id"), o.optString("name", ""), o.optString("description", ""),
                    o.optInt("type", 0), o.optInt("status", 0), o.optInt("fullCount", 0), o.optInt("currentCount", 0),
                    o.optInt("requestCount", 0), LeaderboardJSONHandler.resolveUrl(o.optString("displayIconUrl", ""), host),
                    LeaderboardJSONHandler.resolveUrl(o.optString("unlockIconUrl", ""), host), o.optLong("modifiedTime", 0L)));
        }
        return new AchievementCollection(achievements);
    }

    /**
     * Reads the single object under entry; a missing id, status or count gives an empty string or
     * 0 rather than an error.
     */
    public static UserAchievementResult parseJsonforAchievemeResult(final String json) throws JSONException {
        final JSONObject o = new JSONObject(json).getJSONObject("entry");
        return new UserAchievementResult(o.optString("id", ""), o.optInt("status", 0), o.optInt("currentCount", 0));
    }

    /**
     * Maps each achievement id to its last modified time as a Long, as for leaderboards.
     */
    public static HashMap parseJsonforNotifyAchieveme(final String json) throws JSONException {
        // Any JSONException from the shared parser propagates unchanged.
        return LeaderboardJSONHandler.parseJsonforNotifyLeaderboard(json);
    }
}
