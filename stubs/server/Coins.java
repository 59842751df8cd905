/*
 * Part of the stand-in for the SDK's server: virtual coins. It keeps one balance per user, device
 * and app (app "AyShare": the balance a user's games share on a device) and the history records
 * posted; each record posted adds its coins to its balance. A user is the uuid named in the key.
 */
package server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Coins extends Route {
    private final Map<String, Integer> balances = new HashMap<>();
    private final List<JSONObject> history = new ArrayList<>();
    private boolean down;

    /** Sets the balance of a user (the uuid of the key) on a device for an app. */
    public synchronized void setBalance(String user, String devId, String appId, int fcoin) {
        balances.put(user + "/" + devId + "/" + appId, fcoin);
    }

    /** The balance kept, or null for a user the server does not know. */
    public synchronized Integer balance(String user, String devId, String appId) {
        return balances.get(user + "/" + devId + "/" + appId);
    }

    /** The history records posted, in order, each with the user it was posted for. */
    public synchronized List<JSONObject> history() {
        return new ArrayList<>(history);
    }

    /** While down, every call is answered 503. */
    public synchronized void setDown(boolean down) {
        this.down = down;
    }

    @Override
    Reply answer(Call call) throws Exception {
        if (down) {
            return status(503);
        }
        // parts: social rest fcoin {key} [{devId} {appId}]
        if (call.method.equals("GET") && call.parts.length == 6) {
            Integer fcoin = balance(user(call.parts[3]), call.parts[4], call.parts[5]);
            return fcoin == null ? status(404) : json(entry(call.parts[4], call.parts[5], fcoin));
        }
        if (call.method.equals("POST") && call.parts.length == 4) {
            JSONObject record = new JSONObject(call.text());
            String user = user(call.parts[3]);
            String devId = record.getString("dev_id");
            String appId = record.getString("app_id");
            history.add(record.put("user", user));
            int fcoin = balances.merge(user + "/" + devId + "/" + appId, record.getInt("nofcoins"), Integer::sum);
            return json(entry(devId, appId, fcoin));
        }
        return status(404);
    }

    /** The uuid named in a key such as "oid=;uuid=u1;snsid=;snstype=0", or the whole key. */
    private static String user(String key) {
        return ids(key).getOrDefault("uuid", key);
    }

    private static Map<String, Object> entry(String devId, String appId, int fcoin) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("dev_id", devId);
        entry.put("app_id", appId);
        entry.put("fcoin", fcoin);
        return entry;
    }
}
