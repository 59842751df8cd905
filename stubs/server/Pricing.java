/*
 * Part of the stand-in for the SDK's server: the pricing table the Unity plugin downloads (GET
 * /pricing/, the setting ayplus.pricing.url). It answers the table set up in memory as JSON:
 * Update, PackageName, Version, CreateDate (the day the table last changed, "yyyy-MM-dd") and
 * CountryList[].{country, sellingPackages[].{sellingItemId, virtualGoodsName, price, amount}}.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Pricing extends Route {
    private final Map<String, JSONArray> countries = new LinkedHashMap<>();
    private String packageName = "";
    private String version = "";
    private boolean update;
    private Date changed = new Date();

    /** Starts a new table, with no packages: the app it is for, its version and its Update flag. */
    public synchronized void table(String packageName, String version, boolean update) {
        this.packageName = packageName;
        this.version = version;
        this.update = update;
        countries.clear();
        changed = new Date();
    }

    /** Adds a package that a country (two-letter code) sells. */
    public synchronized void pack(String country, String itemId, String name, double price, int amount) throws Exception {
        countries.computeIfAbsent(country, k -> new JSONArray()).put(new JSONObject().put("sellingItemId", itemId)
                .put("virtualGoodsName", name).put("price", price).put("amount", amount));
        changed = new Date();
    }

    @Override
    Reply answer(Call call) throws Exception {
        if (!call.method.equals("GET")) {
            return status(405);
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, JSONArray> c : countries.entrySet()) {
            list.put(new JSONObject().put("country", c.getKey()).put("sellingPackages", c.getValue()));
        }
        JSONObject table = new JSONObject().put("Update", update).put("PackageName", packageName).put("Version", version)
                .put("CreateDate", new SimpleDateFormat("yyyy-MM-dd").format(changed)).put("CountryList", list);
        return new Reply(200, "application/json", table.toString());
    }
}
