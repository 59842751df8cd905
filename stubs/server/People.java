/*
 * Part of the stand-in for the SDK's server: people (/openid and /social/rest/people). It keeps
 * its users in memory (device guests and network users with their profiles, friends, posts and
 * photos), serves the login and invite pages whose links lead to the success and cancel urls,
 * issues oids and tokens at login and checks the tokens on every REST call.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public final class People extends Route {
    public static final int GUEST = 1, FACEBOOK = 3, TWITTER = 4;

    /** A person the server knows: a device's guest (snsId is its uuid) or a network user. */
    public static final class User {
        public final int type;
        public final String snsId;
        public String oid, name, firstName, lastName, username, gender, locale, birthday, email, picture;
        public final List<User> friends = new ArrayList<>();

        User(int type, String snsId) {
            this.type = type;
            this.snsId = snsId;
        }
    }

    /** The tokens a login issued to a user on one device. */
    private static final class Session {
        final User user;
        final String device;
        final Map<String, String> tokens = new LinkedHashMap<>();

        Session(User user, String device) {
            this.user = user;
            this.device = device;
        }
    }

    private final List<User> users = new ArrayList<>();
    private final List<Session> sessions = new ArrayList<>();
    private final Map<Integer, User> atLogin = new HashMap<>();
    private final Map<String, String> apps = new HashMap<>();
    /** Posts and comments by id: their fields and "from", the poster's oid. */
    public final Map<String, Map<String, String>> posts = new LinkedHashMap<>();
    public final Map<String, byte[]> photos = new LinkedHashMap<>();
    /** Invite requests by id: the receivers' network ids. */
    public final Map<String, List<String>> requests = new LinkedHashMap<>();
    private int serial;

    /** Setup: a network user (FACEBOOK or TWITTER); the oid comes at the first login. */
    public synchronized User person(int type, String snsId, String name) {
        User u = new User(type, snsId);
        u.name = name;
        users.add(u);
        return u;
    }

    /** Setup: the user who signs in at the login page of their network. */
    public synchronized void logsIn(User u) {
        atLogin.put(u.type, u);
    }

    /** A user the server meets for the first time gets the next oid. */
    private void giveOid(User u) {
        if (u.oid == null) {
            u.oid = String.valueOf(1000 + ++serial);
        }
    }

    /**
     * Setup: the user the installed Facebook app signs in as. Answers the token the app hands
     * back; REST calls carrying it act for that user.
     */
    public synchronized String facebookApp(User u) {
        giveOid(u);
        Session s = new Session(u, null);
        s.tokens.put("openid_token", "fb-token-" + (++serial));
        sessions.add(s);
        return s.tokens.get("openid_token");
    }

    /** Setup: an app id and secret pair the login page takes. */
    public synchronized void app(String appId, String secret) {
        apps.put(appId, secret);
    }

    public synchronized User user(String oid) {
        for (User u : users) {
            if (u.oid != null && u.oid.equals(oid)) {
                return u;
            }
        }
        return null;
    }

    @Override
    Reply answer(Call call) throws Exception {
        String[] p = call.parts;
        if (p[0].equals("openid")) {
            if (p.length == 4 && p[1].equals("login")) {
                return loginPage(Integer.parseInt(p[2]), ids(p[3]), call.query);
            }
            return html("");
        }
        if (p.length < 5) {
            return html("");
        }
        if (p[3].equals("@me")) {
            return write(new JSONObject(call.text()));
        }
        if (p[3].equals("logout")) {
            return logout(Integer.parseInt(p[4]), ids(p[5]));
        }
        Map<String, String> fields = call.method.equals("GET") ? call.query : form(call);
        Session s = session(fields);
        if (s == null) {
            return p[4].equals("invite") ? status(401) : error(190, 467, "OAuthException", "invalid token");
        }
        User u = s.user;
        switch (p[4]) {
            case "profile":
                return json(entry(u));
            case "friends": {
                JSONArray data = new JSONArray();
                for (User f : u.friends) {
                    data.put(entry(f));
                }
                return json(new JSONObject().put("data", data));
            }
            case "comments":
                if (!posts.containsKey(fields.get("feedid"))) {
                    return error(100, -1, null, "no such post");
                }
                // fall through: a comment is kept like a post
            case "feed": {
                Map<String, String> post = new LinkedHashMap<>();
                for (String k : new String[] {"message", "link", "description", "feedid"}) {
                    if (fields.containsKey(k)) {
                        post.put(k, fields.get(k));
                    }
                }
                post.put("from", u.oid);
                String id = u.snsId + "_" + (++serial);
                posts.put(id, post);
                return json(new JSONObject().put("id", id));
            }
            case "photos": {
                if (!fields.containsKey("photo")) {
                    return error(100, -1, null, "no photo");
                }
                String id = u.snsId + "_" + (++serial);
                photos.put(id, fields.get("photo").getBytes(StandardCharsets.ISO_8859_1));
                return json(new JSONObject().put("id", id));
            }
            case "invite":
                return invitePage(u, fields);
            default:
                return status(404);
        }
    }

    private Reply loginPage(int type, Map<String, String> ids, Map<String, String> q) throws Exception {
        String net = type == FACEBOOK ? "facebook" : type == TWITTER ? "twitter" : null;
        String appId = q.get("app_id");
        if (net == null || (empty(q.get("valvalio_app_id")) && appId == null)) {
            return status(404);
        }
        if (appId != null && !String.valueOf(q.get("app_secret")).equals(apps.get(appId))) {
            return status(401);
        }
        String page = "<a id=\"cancel\" href=\"/openid/cancel/" + net + "\">Cancel</a>";
        User u = atLogin.get(type);
        if (u != null) {
            giveOid(u);
            Session s = new Session(u, ids.get("uuid"));
            for (String k : type == TWITTER
                    ? new String[] {"openid_token", "openid_token_secret", "openid_key", "openid_secret"}
                    : new String[] {"openid_token"}) {
                s.tokens.put(k, k.substring(7) + "-" + (++serial));
            }
            sessions.add(s);
            Map<String, String> back = new LinkedHashMap<>(s.tokens);
            back.put("oid", u.oid);
            back.put("sns_id", u.snsId);
            if (type == FACEBOOK) {
                back.put("expires_in", "3600");
            }
            page = "<a id=\"allow\" href=\"/openid/successful/" + net + "?" + query(back) + "\">Allow</a> " + page;
        }
        return html("<html><body>" + page + "</body></html>");
    }

    private Reply invitePage(User u, Map<String, String> q) throws Exception {
        List<String> to = new ArrayList<>();
        if (q.get("to") != null) {
            for (String id : q.get("to").split(",")) {
                to.add(id);
            }
        } else {
            for (User f : u.friends) {
                to.add(f.snsId);
            }
        }
        String request = "request-" + (++serial);
        requests.put(request, to);
        Map<String, String> back = new LinkedHashMap<>();
        back.put("request", request);
        for (int i = 0; i < to.size(); i++) {
            back.put("to[" + i + "]", to.get(i));
        }
        return html("<html><body><p>" + q.get("title") + ": " + q.get("message") + "</p>"
                + "<a id=\"send\" href=\"/social/rest/people/successful?" + query(back) + "\">Send</a> "
                + "<a id=\"cancel\" href=\"/social/rest/people/cancel\">Cancel</a></body></html>");
    }

    /** PUT @me/@self: the person is found by oid, else by network and id, else made; its oid answers. */
    private Reply write(JSONObject e) throws Exception {
        int type = e.getInt("snsType");
        String id = e.getString("id");
        User u = user(e.optString("oid"));
        for (int i = 0; u == null && i < users.size(); i++) {
            if (users.get(i).type == type && users.get(i).snsId.equals(id)) {
                u = users.get(i);
            }
        }
        if (u == null) {
            u = person(type, id, null);
        }
        giveOid(u);
        JSONObject name = e.optJSONObject("name");
        if (name != null) {
            u.firstName = name.optString("givenName", null);
            u.lastName = name.optString("familyName", null);
        }
        u.name = e.optString("nickname", u.firstName);
        u.username = e.optString("preferredUsername", null);
        u.gender = e.optString("gender", null);
        u.locale = e.optString("region", null);
        return json(new JSONObject().put("oid", u.oid).put("id", id));
    }

    /** Logout: the device's sessions on that network end; its guest's oid answers. */
    private Reply logout(int type, Map<String, String> ids) throws Exception {
        String device = String.valueOf(ids.get("uuid"));
        sessions.removeIf(s -> s.user.type == type && device.equals(s.device));
        JSONObject guest = new JSONObject().put("snsType", GUEST).put("id", device);
        return write(guest);
    }

    /** The session whose tokens the call carries, all of them. */
    private Session session(Map<String, String> fields) {
        for (Session s : sessions) {
            boolean all = true;
            for (Map.Entry<String, String> t : s.tokens.entrySet()) {
                all &= t.getValue().equals(fields.get(t.getKey()));
            }
            if (all) {
                return s;
            }
        }
        return null;
    }

    private static JSONObject entry(User u) throws Exception {
        JSONObject o = new JSONObject().put("id", u.snsId).put("oid", u.oid).put("name", u.name)
                .put("first_name", u.firstName).put("last_name", u.lastName).put("username", u.username)
                .put("gender", u.gender).put("locale", u.locale).put("birthday", u.birthday).put("email", u.email);
        if (u.picture != null) {
            o.put("picture", new JSONObject().put("data", new JSONObject().put("url", u.picture)));
        }
        return o;
    }

    private static Reply error(int code, int subcode, String type, String message) throws Exception {
        return json(new JSONObject().put("error", new JSONObject().put("code", code).put("subcode", subcode)
                .put("type", type).put("message", message)));
    }

    /** The parts of a multipart body; a file part's bytes are kept one char per byte. */
    private static Map<String, String> form(Call call) {
        Map<String, String> fields = new HashMap<>();
        String type = String.valueOf(call.contentType);
        String body = new String(call.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) {
                continue;
            }
            String value = part.substring(head + 4, part.length() - 2);
            fields.put(part.substring(name + 6, part.indexOf('"', name + 6)), part.substring(0, head).contains("filename=")
                    ? value : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static String query(Map<String, String> values) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> v : values.entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(v.getKey(), StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(v.getValue(), StandardCharsets.UTF_8));
        }
        return sb.toString();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
