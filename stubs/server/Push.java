/*
 * Part of the stand-in for the SDK's server: push registration. It keeps the registration ids
 * posted for each app; a new id posted with the old one replaces it, and unregister drops an id.
 */
package server;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Push extends Route {
    private final Map<String, String> appOfId = new LinkedHashMap<>();

    /** True when the id is registered for the app. */
    public synchronized boolean isRegistered(String appId, String regId) {
        return appId.equals(appOfId.get(regId));
    }

    /** Forgets every registration id. */
    public synchronized void clear() {
        appOfId.clear();
    }

    @Override
    Reply answer(Call call) throws Exception {
        // parts: social rest notification gcm (register {appId} | unregister)
        if (!call.method.equals("POST") || call.parts.length < 5 || !call.parts[3].equals("gcm")) {
            return status(404);
        }
        JSONObject body = new JSONObject(call.text());
        String regId = body.optString("regId", "");
        if (regId.isEmpty()) {
            return status(400);
        }
        if (call.parts[4].equals("register") && call.parts.length == 6) {
            appOfId.remove(body.optString("oldRegId"));
            appOfId.put(regId, call.parts[5]);
            return status(200);
        }
        if (call.parts[4].equals("unregister") && call.parts.length == 5) {
            return status(appOfId.remove(regId) == null ? 400 : 200);
        }
        return status(404);
    }
}
