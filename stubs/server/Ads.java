/*
 * Part of the stand-in for the SDK's server: the channel info of the ads (POST
 * /social/rest/admob/info) and the more-games page (GET /NemoAD/api/MorePage), answered from a
 * channel table kept in memory.
 */
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class Ads extends Route {
    /** app id -> channel id -> {mode, banner id, full-screen id}. */
    private final Map<String, Map<String, String[]>> channels = new HashMap<>();
    /** app id -> the channel its devices get when they send none. */
    private final Map<String, String> deviceChannels = new HashMap<>();
    /** channel id -> package names of the apps that asked for it, for the more-games page. */
    private final Map<String, List<String>> packages = new HashMap<>();

    /** Sets up a channel of an app: sandbox mode and ad ids (fullScreenId may be null). */
    public synchronized void channel(String appId, String channelId, boolean sandbox, String bannerId, String fullScreenId) {
        channels.computeIfAbsent(appId, k -> new HashMap<>())
                .put(channelId, new String[] {String.valueOf(sandbox), bannerId, fullScreenId});
    }

    /** The channel given to the app's devices that send no channel id (no key app installed). */
    public synchronized void deviceChannel(String appId, String channelId) {
        deviceChannels.put(appId, channelId);
    }

    @Override
    Reply answer(Call call) throws Exception {
        if (call.method.equals("POST") && call.path.equals("/social/rest/admob/info")) {
            return info(new JSONObject(call.text()));
        }
        if (call.method.equals("GET") && call.path.equals("/NemoAD/api/MorePage")) {
            return morePage(call.query.get("chid"), call.query.get("pn"));
        }
        return status(404);
    }

    /** The channel's ids; an unknown app or channel is refused. */
    private Reply info(JSONObject request) throws Exception {
        String appId = request.optString("appId");
        String channelId = request.optString("channelId", deviceChannels.get(appId));
        Map<String, String[]> appChannels = channels.get(appId);
        String[] row = appChannels == null ? null : appChannels.get(channelId);
        if (row == null) {
            return status(404);
        }
        List<String> apps = packages.computeIfAbsent(channelId, k -> new ArrayList<>());
        String pn = request.optString("packageName");
        if (!apps.contains(pn)) {
            apps.add(pn);
        }
        String id = row[2] == null ? row[1]
                : new JSONObject().put("FLAD", row[2]).put("BNAD", row[1]).toString();
        return json(new JSONObject().put("channelId", channelId).put("mode", row[0]).put("id", id));
    }

    /** Links to the store pages of the other apps of the channel. */
    private Reply morePage(String channelId, String pn) {
        List<String> apps = packages.get(channelId);
        if (apps == null) {
            return status(404);
        }
        StringBuilder page = new StringBuilder("<html><body>");
        for (String app : apps) {
            if (!app.equals(pn)) {
                page.append("<p><a href=\"https://play.google.com/store/apps/details?id=").append(app)
                        .append("\">").append(app).append("</a></p>");
            }
        }
        return html(page.append("</body></html>").toString());
    }
}
