/*
 * Part of the stand-in for the SDK's server: leaderboards and achievements of the game module.
 * Boards and achievements are defined by the setup methods; scores submitted and the users'
 * achievement states are kept in memory, and every answer is computed from them. Users are keyed
 * by the oid of their id group, or by its uuid while the oid is empty. Icons and avatars are
 * served as PNG images at the paths handed out.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves the leaderboard and achievement routes from in-memory state that tests seed through the
 * public setup methods. answer(Call) first checks forced replies by path prefix, then routes on
 * the path parts to icons, board lists, score submits and pages, or achievement lists and updates.
 * ranked() keeps each player's best score in a time window, scope() turns that ranking into JSON
 * entries for a social circle, and page() cuts out a window. A user's achievement state is made on
 * first touch from the achievement's defaults, and tick() keeps every modified time strictly
 * rising.
 */
public final class Games extends Route {
    /**
     * One week in milliseconds (604,800,000): the WEEK scope counts back this far from the moment
     * of the call.
     */
    private static final long WEEK = 7L * 24 * 60 * 60 * 1000;
    /** An 8x8 PNG, the image of every icon and avatar. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mMwmPAAK2IYWhIAdyBoAdY6dBYAAAAASUVORK5CYII=");

    private static final class Board {
        String id;
        String name;
        int formatType;
        long modifiedTime;
        /**
         * Every score in arrival order, several per player included; ranking picks each player's
         * best at read time.
         */
        final List<Submit> submits = new ArrayList<>();
    }

    private static final class Submit {
        String user;
        long value;
        long time;
    }

    private static final class Medal {
        String key;
        String id;
        String name;
        String description;
        int type;
        int fullCount;
        /**
         * The starting status each user's State copies: 0 hidden, 1 shown.
         */
        int status;
        long modifiedTime;
    }

    /**
     * One user's progress on one achievement: status 0 hidden, 1 shown, 2 unlocked, and an update
     * never lowers it.
     */
    private static final class State {
        int status;
        int count;
        long modifiedTime;
    }

    /**
     * Insertion-ordered and keyed "app/id", so board lists come out in the order the boards were
     * first added.
     */
    private final Map<String, Board> boards = new LinkedHashMap<>();
    private final Map<String, Medal> medals = new LinkedHashMap<>();
    /**
     * Keyed "user@app/id"; entries appear on first read or update, and only reset drops them.
     */
    private final Map<String, State> states = new HashMap<>();
    private final Map<String, String> names = new HashMap<>();
    private final Map<String, Set<String>> friends = new HashMap<>();
    /**
     * Checked in insertion order, so the first matching prefix added wins; re-adding a prefix
     * replaces its reply but keeps its place.
     */
    private final Map<String, Reply> forced = new LinkedHashMap<>();
    /**
     * reset leaves this, so modified times keep rising across resets.
     */
    private long lastTime;

    /** Forgets every board, score, achievement, player, friend and forced answer. */
    public synchronized void reset() {
        boards.clear();
        medals.clear();
        states.clear();
        names.clear();
        friends.clear();
        forced.clear();
    }

    /** Adds a board, or changes one (its modified time moves on); formatType 0 scores, else times. */
    public synchronized void board(String app, String id, String name, int formatType) {
        // An existing board keeps its scores; only its name, format and modified time change.
        Board b = boards.computeIfAbsent(app + "/" + id, k -> new Board());
        b.id = id;
        b.name = name;
        b.formatType = formatType;
        b.modifiedTime = tick();
    }

    /** A score of a player, submitted at the given time (ms). */
    public synchronized void score(String app, String board, String user, long value, long time) {
        Submit s = new Submit();
        s.user = user;
        s.value = value;
        s.time = time;
        // The board must have been added with board() first, since boards.get gives null for an
        // unknown pair.
        boards.get(app + "/" + board).submits.add(s);
    }

    /** The number of scores the board has received. */
    public synchronized int submits(String app, String board) {
        return boards.get(app + "/" + board).submits.size();
    }

    /** The name a player's scores show. */
    public synchronized void player(String user, String name) {
        names.put(user, name);
    }

    /** Makes two players friends (both ways). */
    public synchronized void friends(String user, String friend) {
        friends.computeIfAbsent(user, k -> new HashSet<>()).add(friend);
        friends.computeIfAbsent(friend, k -> new HashSet<>()).add(user);
    }

    /** Adds an achievement; type 1 or 2 counts up to fullCount; a hidden one starts at status 0. */
    public synchronized void achievement(String app, String id, String name, int type, int fullCount, boolean hidden) {
        Medal m = new Medal();
        m.key = app + "/" + id;
        m.id = id;
        m.name = name;
        m.description = name;
        m.type = type;
        m.fullCount = fullCount;
        m.status = hidden ? 0 : 1;
        m.modifiedTime = tick();
        // Re-adding an achievement replaces its definition, but users' existing states keep their
        // status and count.
        medals.put(app + "/" + id, m);
    }

    /** Answers every call whose raw path starts with pathStart with this status and body. */
    public synchronized void answer(String pathStart, int status, String body) {
        forced.put(pathStart, new Reply(status, "application/json", body));
    }

    private long tick() {
        // Rises even when the clock stands still or goes back: with lastTime 1000 and a clock
        // reading 1000, the result is 1001.
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    /** The user an id group names: its oid, or its uuid while it has none. */
    private static String user(String idgroup) {
        Map<String, String> ids = ids(idgroup);
        String oid = ids.getOrDefault("oid", "");
        return oid.isEmpty() ? ids.getOrDefault("uuid", "") : oid;
    }

    @Override
    Reply answer(Call call) throws Exception {
        // Forced replies come before every other route, icons included, and match the raw path
        // rather than its parts.
        for (Map.Entry<String, Reply> f : forced.entrySet()) {
            if (call.path.startsWith(f.getKey())) {
                return f.getValue();
            }
        }
        String[] p = call.parts;
        if (p.length < 5) {
            return status(404);
        }
        // Board icons, achievement icons and u- avatars all get the same image.
        if (p[3].equals("icon")) {
            Reply r = new Reply(200, "image/png", "");
            r.bytes = PNG;
            return r;
        }
        boolean get = call.method.equals("GET");
        if (p[2].equals("leaderboard")) {
            // properties/all/{app} and properties/allModifiedTime/{app} list the app's boards;
            // properties/{app}/{board} gives a one-element array.
            if (p[3].equals("properties")) {
                if (p[4].equals("all") || p[4].equals("allModifiedTime")) {
                    JSONArray list = new JSONArray();
                    for (Map.Entry<String, Board> e : boards.entrySet()) {
                        // The trailing slash keeps app "a" from matching the boards of app "ab".
                        if (e.getKey().startsWith(p[5] + "/")) {
                            list.put(p[4].equals("all") ? board(e.getValue())
                                    : new JSONObject().put("id", e.getValue().id).put("modifiedTime", e.getValue().modifiedTime));
                        }
                    }
                    return json(list);
                }
                Board b = boards.get(p[4] + "/" + p[5]);
                return b == null ? status(404) : json(new JSONArray().put(board(b)));
            }
            Board b = boards.get(p[4] + "/" + p[5]);
            if (b == null) {
                return status(404);
            }
            // The remaining routes are {kind}/{app}/{board}/{idgroup}/..., so p[6] names the
            // caller.
            String me = user(p[6]);
            if (p[3].equals("scores") && !get) {
                Submit s = new Submit();
                s.user = me;
                s.value = new JSONObject(call.text()).getLong("value");
                s.time = System.currentTimeMillis();
                b.submits.add(s);
                // The caller's SELF entry over all time exists here because a score was just
                // added; its rank is among all players, and a worse score than before still shows
                // the earlier best.
                JSONObject own = scope(b, me, "LIFE", "SELF").get(0);
                return json(new JSONObject().put("id", b.id).put("rank", own.get("rank")).put("formattedValue", own.get("formattedValue")));
            }
            if (p[3].equals("scores")) {
                // The path goes on as {time}/{social}/{start}/{max}.
                return json(page(scope(b, me, p[7], p[8]), Integer.parseInt(p[9]), Integer.parseInt(p[10])));
            }
            if (p[3].equals("lastWeekScores")) {
                return json(page(scope(b, me, "WEEK", p[7]), 0, Integer.parseInt(p[8])));
            }
            if (p[3].equals("scoresAroundMe")) {
                List<JSONObject> list = scope(b, me, p[7], p[8]);
                int max = p.length > 9 ? Integer.parseInt(p[9]) : list.size();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getBoolean("isOwner")) {
                        // Centres the caller in a window of max entries clamped to the list: with
                        // 10 entries, max 4 and the caller at index 7, start is max(0, min(5, 6))
                        // = 5, giving indexes 5 to 8; a list shorter than max starts at 0.
                        return json(page(list, Math.max(0, Math.min(i - max / 2, list.size() - max)), max));
                    }
                }
                // A caller with no score in the scope gets an empty list.
                return json(new JSONArray());
            }
            return status(404);
        }
        // Achievement routes: allModifiedTime/{app}/{idgroup}, data/all/{app}/{idgroup} by GET,
        // data/some/{app}/{idgroup} by POST with an ids array, and data/{app}/{id}/{idgroup} by
        // POST for one update.
        if (p[3].equals("allModifiedTime")) {
            JSONArray list = new JSONArray();
            for (JSONObject o : medals(p[4], user(p[5]), null)) {
                list.put(new JSONObject().put("id", o.get("id")).put("modifiedTime", o.get("modifiedTime")));
            }
            return json(list);
        }
        if (!p[3].equals("data") || p.length < 7) {
            return status(404);
        }
        if (p[4].equals("all") && get) {
            return json(new JSONArray(medals(p[5], user(p[6]), null)));
        }
        if (p[4].equals("some") && !get) {
            JSONArray ids = new JSONObject(call.text()).getJSONArray("ids");
            Set<String> some = new HashSet<>();
            for (int i = 0; i < ids.length(); i++) {
                some.add(ids.getString(i));
            }
            return json(new JSONArray(medals(p[5], user(p[6]), some)));
        }
        Medal m = medals.get(p[4] + "/" + p[5]);
        // A single achievement can only be updated on this path, never read.
        if (m == null || get) {
            return status(404);
        }
        State s = state(m, user(p[6]));
        int status = s.status;
        int count = s.count;
        // An empty body counts as a plain reveal.
        JSONObject body = call.text().isEmpty() ? new JSONObject() : new JSONObject(call.text());
        if (body.has("count")) {
            s.count += body.getInt("count");
            // Counts add up: with fullCount 5, a stored count of 3 and a body count of 2, the
            // count becomes 5 and the status 2; a fullCount of 0 never unlocks by count.
            s.status = m.fullCount > 0 && s.count >= m.fullCount ? 2 : Math.max(s.status, 1);
        } else if (body.optInt("status", 1) == 2) {
            s.status = 2;
        } else {
            s.status = Math.max(s.status, 1);
        }
        // Only a real change moves the modified time, so repeating an unlock leaves it as it was.
        if (s.status != status || s.count != count) {
            s.modifiedTime = tick();
        }
        return json(new JSONObject().put("id", m.id).put("status", s.status).put("currentCount", s.count));
    }

    private static JSONObject board(Board b) throws Exception {
        return new JSONObject().put("id", b.id).put("name", b.name).put("iconUrl", "/social/rest/leaderboard/icon/" + b.id + ".png")
                .put("formatType", b.formatType).put("modifiedTime", b.modifiedTime);
    }

    /** The kept score of each player (best of the time scope, earlier first on a tie), ranked. */
    private List<Submit> ranked(Board b, String time, Set<String> only) {
        // TODAY starts at local midnight in the default zone; any scope other than WEEK or TODAY,
        // such as LIFE, takes every score.
        long since = time.equals("WEEK") ? System.currentTimeMillis() - WEEK
                : time.equals("TODAY") ? LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() : Long.MIN_VALUE;
        Map<String, Submit> best = new HashMap<>();
        for (Submit s : b.submits) {
            if (s.time >= since && (only == null || only.contains(s.user))) {
                Submit kept = best.get(s.user);
                // Keeps the higher value for scores (formatType 0), the lower for times, and the
                // earlier submit on equal values.
                if (kept == null || better(b, s, kept)) {
                    best.put(s.user, s);
                }
            }
        }
        List<Submit> list = new ArrayList<>(best.values());
        // Sorted best first by the same rule; equal value and time compare as equal.
        list.sort((x, y) -> better(b, x, y) ? -1 : better(b, y, x) ? 1 : 0);
        return list;
    }

    private static boolean better(Board b, Submit x, Submit y) {
        if (x.value != y.value) {
            return b.formatType == 0 ? x.value > y.value : x.value < y.value;
        }
        return x.time < y.time;
    }

    /** The entries of a social scope, ranked within it; SELF is the own entry with its rank among all. */
    private List<JSONObject> scope(Board b, String me, String time, String social) throws Exception {
        Set<String> circle = null;
        if (social.equals("FRIENDS")) {
            // A copy, so adding the caller leaves their stored friend set untouched.
            circle = new HashSet<>(friends.getOrDefault(me, new HashSet<>()));
            circle.add(me);
        }
        // SELF passes a null circle, so its rank counts every player, while FRIENDS ranks only
        // within the circle.
        List<Submit> list = ranked(b, time, circle);
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            Submit s = list.get(i);
            if (!social.equals("SELF") || s.user.equals(me)) {
                // Times are milliseconds cut to hundredths: 12345 gives "12.34 s"; a score of 150
                // gives "150 points".
                String value = b.formatType == 0 ? s.value + " points" : String.format("%d.%02d s", s.value / 1000, s.value % 1000 / 10);
                // The user is URL-encoded so the avatar path stays within one path part of the
                // icon route.
                out.add(new JSONObject().put("rank", i + 1).put("userName", names.getOrDefault(s.user, s.user)).put("formattedValue", value)
                        .put("thumbnailUrl", "/social/rest/leaderboard/icon/u-" + URLEncoder.encode(s.user, StandardCharsets.UTF_8) + ".png")
                        .put("isOwner", s.user.equals(me)));
            }
        }
        return out;
    }

    private static JSONArray page(List<JSONObject> list, int start, int max) {
        JSONArray out = new JSONArray();
        // A start past the end gives an empty array.
        for (int i = start; i < list.size() && i < start + max; i++) {
            out.put(list.get(i));
        }
        return out;
    }

    private State state(Medal m, String user) {
        // On first touch the state copies the achievement's starting status and modified time,
        // with count 0.
        return states.computeIfAbsent(user + "@" + m.key, k -> {
            State s = new State();
            s.status = m.status;
            s.modifiedTime = m.modifiedTime;
            return s;
        });
    }

    /** The app's achievements (or those of the ids given) with the user's state of them. */
    private List<JSONObject> medals(String app, String user, Set<String> ids) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (Map.Entry<String, Medal> e : medals.entrySet()) {
            Medal m = e.getValue();
            // The ids filter matches the achievement id, not its "app/id" key.
            if (e.getKey().startsWith(app + "/") && (ids == null || ids.contains(m.id))) {
                State s = state(m, user);
                out.add(new JSONObject().put("id", m.id).put("name", m.name).put("description", m.description).put("type", m.type)
                        .put("status", s.status).put("fullCount", m.fullCount).put("currentCount", s.count)
                        .put("displayIconUrl", "/social/rest/achievement/icon/" + m.id + ".png")
                        .put("unlockIconUrl", "/social/rest/achievement/icon/" + m.id + "-unlocked.png")
                        .put("modifiedTime", s.modifiedTime));
            }
        }
        return out;
    }
}
