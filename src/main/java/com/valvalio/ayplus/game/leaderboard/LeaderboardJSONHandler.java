/*
 * Static parsers shared by the leaderboard and achievement code. Each reads the array or object
 * under entry, requires only the key fields (id, rank, modifiedTime) and defaults the rest. Every
 * image URL goes through resolveUrl against the host the caller passes.
 */
package com.valvalio.ayplus.game.leaderboard;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes the score body and reads the leaderboard replies. Every reply wraps its data in "entry":
 * a list of objects, or one object for a submitted score. A reply that does not have this shape
 * throws JSONException, which the caller reports as RSP_STATUS_INTERNAL_ERROR.
 */
public final class LeaderboardJSONHandler {

    /**
     * Not instantiable; every member is static.
     */
    private LeaderboardJSONHandler() {
    }

    /**
     * Icon and avatar URLs may be given relative to the server; they are joined to host here. An
     * empty URL stays empty, so the screens show their placeholder.
     */
    public static String resolveUrl(final String url, final String host) {
        if (url.length() == 0 || url.startsWith("http://") || url.startsWith("https://") || host == null) {
            return url;
        }
        return url.startsWith("/") ? host + url : host + "/" + url;
    }

    /**
     * Body of a score submission, e.g. {"value":1200}.
     */
    public static JSONObject writeScore(final long score) throws JSONException {
        final JSONObject data = new JSONObject();
        data.put("value", score);
        return data;
    }

    /**
     * Entries keep reply order; a missing id fails the whole parse, and a missing formatType gives
     * 0, which getFormatType treats as a score board.
     */
    public static LeaderboardCollection parseJsonforLeaderboard(final String json, final String host) throws JSONException {
        final JSONArray entries = new JSONObject(json).getJSONArray("entry");
        final ArrayList<LeaderboardEntry> leaderboards = new ArrayList<LeaderboardEntry>();
        for (int i = 0; i < entries.length(); i++) {
            final JSONObject o = entries.getJSONObject(i);
            leaderboards.add(new LeaderboardEntry(o.getString("id"), o.optString("name", ""),
                    resolveUrl(o.optString("iconUrl", ""), host), o.optInt("formatType", 0), o.optLong("modifiedTime", 0L)));
        }
        return new LeaderboardCollection(leaderboards);
    }

    /**
     * A reply without rank yields -1; one without id or formattedValue yields an empty string.
     */
    public static UserResultScore parseJSONforSubmitScore(final String json) throws JSONException {
        final JSONObject o = new JSONObject(json).getJSONObject("entry");
        return new UserResultScore(o.optString("id", ""), o.optLong("rank", -1L), o.optString("formattedValue", ""));
    }

    /**
     * leaderboardId and leaderboard name the board the path asked for; the entries themselves
     * carry only the per-user data.
     */
    public static ScoreCollection parseJsonforScore(final String leaderboardId, final String json, final String host, final Leaderboard leaderboard) throws JSONException {
        // rank is read with getLong, so an entry without it throws; the owner flag defaults to
        // false.
        final JSONArray entries = new JSONObject(json).getJSONArray("entry");
        final ArrayList<Score> scores = new ArrayList<Score>();
        for (int i = 0; i < entries.length(); i++) {
            final JSONObject o = entries.getJSONObject(i);
            scores.add(new Score(o.getLong("rank"), o.optString("userName", ""), o.optString("formattedValue", ""),
                    resolveUrl(o.optString("thumbnailUrl", ""), host), o.optBoolean("isOwner", false)));
        }
        return new ScoreCollection(scores);
    }

    /**
     * Maps each leaderboard id to its last modified time as a Long.
     */
    public static HashMap parseJsonforNotifyLeaderboard(final String json) throws JSONException {
        // Both id and modifiedTime are required in each entry; if an id repeats, the later entry's
        // time replaces the earlier one. An empty entry array gives an empty map, not null.
        final JSONArray entries = new JSONObject(json).getJSONArray("entry");
        final HashMap<String, Long> times = new HashMap<String, Long>();
        for (int i = 0; i < entries.length(); i++) {
            final JSONObject o = entries.getJSONObject(i);
            times.put(o.getString("id"), Long.valueOf(o.getLong("modifiedTime")));
        }
        return times;
    }

    /**
     * The locales the listed leaderboards' names are given in; entries without one are skipped.
     */
    public static ArrayList parseJsonforLeaderboardlocale(final String json) throws JSONException {
        // Order and duplicates are kept as the reply lists them.
        final JSONArray entries = new JSONObject(json).getJSONArray("entry");
        final ArrayList<String> locales = new ArrayList<String>();
        for (int i = 0; i < entries.length(); i++) {
            final JSONObject o = entries.getJSONObject(i);
            if (o.has("locale")) {
                locales.add(o.getString("locale"));
            }
        }
        return locales;
    }
}
