/*
 * Part of the stand-in for the SDK's server: the payment commands,
 * POST /social/rest/payment/@self/{command} with the body <billing><sqlCmd>COMMAND|a|b|…</sqlCmd></billing>.
 * Items, AY Dollars balances, purchases, spent counts, promotion grants and a country per operator
 * are kept in memory and set up by the methods below; every answer is computed from them, and
 * buying, spending and allocating change them. Replies are {"entry": …} as the SDK reads them.
 */
package server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Payments extends Route {
    /** An item a game sells; agents are letters: I Google Play, C Centili, A AY Dollars. */
    public static final class Item {
        public String id, name, type, sku, agents;
        public String managed = "unmanaged";
        public String period = "always";
        public String payload = "";
        public float price;
        /** Units one purchase gives (AY Dollars for a recharge pack). */
        public int count = 1;
        public int bonus;
    }

    static final class Purchase {
        String gid, key, item, agent, order;
        float price;
        int count, status;
        long time, expire;
    }

    private final Map<String, Item> items = new LinkedHashMap<>();
    private final Map<String, Integer> balances = new HashMap<>();
    private final Map<String, Integer> promotions = new HashMap<>();
    private final Map<String, Integer> spent = new HashMap<>();
    private final Map<String, String> countries = new HashMap<>();
    private final List<Purchase> purchases = new ArrayList<>();
    private String iabKey = "NOTFOUND";
    private String centiliKey = "NOTFOUND";
    private String currency = "USD";
    private boolean failing;

    /** Forgets everything set up or bought. */
    public synchronized void clear() {
        items.clear();
        balances.clear();
        promotions.clear();
        spent.clear();
        countries.clear();
        purchases.clear();
        iabKey = centiliKey = "NOTFOUND";
        failing = false;
    }

    /** Adds an item (name and SKU default to its id); its other fields may be set on the result. */
    public synchronized Item item(String id, String type, float price, String agents) {
        Item it = new Item();
        it.id = it.name = it.sku = id;
        it.type = type;
        it.price = price;
        it.agents = agents;
        items.put(id, it);
        return it;
    }

    /** Adds an AY Dollars recharge pack sold through agent I or C for price, giving ayDollars + bonus. */
    public synchronized Item rechargePack(String id, String agent, float price, int ayDollars, int bonus) {
        Item it = item(id, "ay-dollars-prepaid", price, agent);
        it.count = ayDollars;
        it.bonus = bonus;
        return it;
    }

    public synchronized void balance(String gid, int ayDollars) {
        balances.put(gid, ayDollars);
    }

    /** The user's AY Dollars, null when the user has no account. */
    public synchronized Integer balance(String gid) {
        return balances.get(gid);
    }

    /** Grants free promotion AY Dollars of a game (cp) to a user. */
    public synchronized void promotion(String gid, String cp, int ayDollars) {
        promotions.put(gid + "|" + cp, ayDollars);
    }

    /** Records an earlier purchase of an item key ("dev-channel-item") that expires at expire (ms; 0 never). */
    public synchronized void purchase(String gid, String key, long expire) {
        record(gid, key, find(key), "IAB", expire);
    }

    /** The units of an item a user holds: bought (recorded by PAYINS01 or set up) less spent. */
    public synchronized int held(String gid, String item) {
        return available(gid, item);
    }

    public synchronized void country(String operator, String code) {
        countries.put(operator, code);
    }

    /** The Google Play public key (Base64 X.509) and the Centili API key the server hands out. */
    public synchronized void keys(String iabPublicKey, String centiliApiKey) {
        iabKey = iabPublicKey;
        centiliKey = centiliApiKey;
    }

    /** While on, every payment command fails with HTTP 500. */
    public synchronized void fail(boolean on) {
        failing = on;
    }

    @Override
    Reply answer(Call call) {
        if (!call.path.startsWith("/social/rest/payment/@self/") || !"POST".equals(call.method)) {
            return status(404);
        }
        if (failing) {
            return status(500);
        }
        String body = call.text();
        int from = body.indexOf("<sqlCmd>");
        int to = body.indexOf("</sqlCmd>");
        if (from < 0 || to < from) {
            return status(400);
        }
        String cmd = body.substring(from + 8, to);
        String[] f = cmd.split("\\|", -1);
        switch (f[0]) {
        case "IABQY01":
            return options(f[1]);
        case "IABQY03":
            return optionRecords(f[1], f[5]);
        case "IABQY02":
        case "CENTILIQY01":
        case "ALLAGENTQY01":
            return itemParams(f[0], f[1], f[3]);
        case "AYDOLLARS01":
            return buyWithAyDollars(f[1], f[3], f[5]);
        case "AYDOLLARS02": {
            Integer bal = balances.get(f[1]);
            return json(ayDollarsReply(bal == null ? -1 : 0, bal == null ? "NOTFOUND" : String.valueOf(bal), f[1], f[3]));
        }
        case "COUNTRY2CODE": {
            String code = countries.containsKey(f[2]) ? countries.get(f[2]) : countries.get(f[1]);
            return json(code == null ? "{}" : code);
        }
        case "PAYQY01":
            return validity(f[1], cmd);
        case "PAYQY02":
            return json(find(f[3]) == null ? -1 : available(f[1], find(f[3]).id));
        case "PAYUP01":
            return json(spend(f[4], f[2], Integer.parseInt(f[3])));
        case "PAYQY03":
            return json(history(f[4], f[1], Integer.parseInt(f[2]), Integer.parseInt(f[3])));
        case "AYDOLLARS03":
            return json(promotions.getOrDefault(f[1] + "|" + f[2], 0));
        case "AYDOLLARS04":
            return json(allocate(f[1], f[2], Integer.parseInt(f[3])));
        case "PAYINS01":
            return json(insert(f));
        default:
            return status(404);
        }
    }

    /** An item by its id, or by a key "dev-channel-item". */
    private Item find(String key) {
        Item it = items.get(key);
        String[] parts = key.split("-", 3);
        return it != null || parts.length < 3 ? it : items.get(parts[2]);
    }

    private static String agentName(char letter) {
        return letter == 'I' ? "IAB" : letter == 'C' ? "CENTILI" : letter == 'A' ? "AYDOLLARS" : null;
    }

    private Reply options(String itemId) {
        Item it = find(itemId);
        if (it == null) {
            return json("{}");
        }
        List<String> names = new ArrayList<>();
        for (char c : it.agents.toCharArray()) {
            names.add(agentName(c));
        }
        return json(names);
    }

    /** Letters of the store agents (Google Play, Centili) among an item's agents. */
    private static String storeAgents(Item it) {
        return it.agents.replaceAll("[^IC]", "");
    }

    private String record(Item it) {
        return it.id + "|" + it.sku + "|" + it.name + "|" + it.type + "|" + it.period + "|" + it.count + "|" + it.price
                + "|" + it.payload + "|" + new ArrayList<>(items.keySet()).indexOf(it.id) + "|" + storeAgents(it) + "|"
                + currency + "|" + iabKey + "|" + centiliKey;
    }

    /** Test-mode options: the items of a type sold by the provider, five fields each: id, name, price, currency, record. */
    private Reply optionRecords(String type, String provider) {
        List<String> entry = new ArrayList<>();
        for (Item it : items.values()) {
            boolean sold = "ALLPAYAGENTS".equals(provider) ? !storeAgents(it).isEmpty()
                    : provider.length() > 0 && it.agents.indexOf(provider.charAt(0)) >= 0;
            if (it.type.equals(type) && sold) {
                entry.add(it.id);
                entry.add(it.name);
                entry.add(String.valueOf(it.price));
                entry.add(currency);
                entry.add(record(it));
            }
        }
        return entry.isEmpty() ? json("{}") : json(entry);
    }

    private Reply itemParams(String command, String key, String gid) {
        Item it = find(key);
        if (it == null) {
            return json("{}");
        }
        int held = available(gid, it.id);
        if (it.managed.equals("managed") && held > 0) {
            return json("DENYTOBUY|" + held);
        }
        String head = "OK|" + it.id + "|" + it.sku + "|" + it.managed + "|" + it.type + "|" + it.period + "|" + it.count
                + "|" + it.price + "|" + it.payload + "|" + new ArrayList<>(items.keySet()).indexOf(it.id) + "|"
                + storeAgents(it) + "|" + currency + "|";
        if (command.equals("CENTILIQY01")) {
            return json(head + centiliKey);
        }
        return json(head + iabKey + (command.equals("ALLAGENTQY01") ? "|" + centiliKey : ""));
    }

    private Reply buyWithAyDollars(String gid, String key, String cp) {
        Item it = find(key);
        Integer bal = balances.get(gid);
        if (it == null || it.agents.indexOf('A') < 0) {
            return json(ayDollarsReply(-2, "NOTFOUND", gid, cp));
        }
        if (bal == null) {
            return json(ayDollarsReply(-1, "NOTFOUND", gid, cp));
        }
        int price = Math.round(it.price);
        if (bal < price) {
            return json(ayDollarsReply(-2, String.valueOf(bal), gid, cp));
        }
        balances.put(gid, bal - price);
        record(gid, key, it, "AYDOLLARS", expiry(it.period, System.currentTimeMillis()));
        return json(ayDollarsReply(0, String.valueOf(bal - price), gid, cp));
    }

    /**
     * "code:amount:pages:C|key|I|key:C:packs:I:packs"; pages counts the agents with recharge packs,
     * packs are '\'-separated records of those packs. Free promotion AY Dollars of the game (cp) add
     * a last page, the coupon exchange: pair "A|granted", no packs.
     */
    private String ayDollarsReply(int code, String amount, String gid, String cp) {
        StringBuilder pairs = new StringBuilder();
        StringBuilder lists = new StringBuilder();
        int pages = 0;
        // Centili first: the grid reads the Google Play pair second when both are sold (BillGridAdapter offset).
        for (char agent : new char[] {'C', 'I'}) {
            StringBuilder packs = new StringBuilder();
            for (Item it : items.values()) {
                if (it.type.equals("ay-dollars-prepaid") && it.agents.indexOf(agent) >= 0) {
                    packs.append(packs.length() > 0 ? "\\" : "").append(it.id).append('|').append(it.sku).append('|')
                            .append(it.name).append('|').append(it.type).append('|').append(it.period).append('|')
                            .append(it.count).append('+').append(it.bonus).append('|').append(it.price).append('|')
                            .append(it.payload).append('|').append(new ArrayList<>(items.keySet()).indexOf(it.id))
                            .append('|').append(agent).append('|').append(currency);
                }
            }
            if (packs.length() > 0) {
                pairs.append(pages > 0 ? "|" : "").append(agent).append('|').append(agent == 'I' ? iabKey : centiliKey);
                lists.append(':').append(agent).append(':').append(packs);
                pages++;
            }
        }
        int granted = promotions.getOrDefault(gid + "|" + cp, 0);
        if (granted > 0) {
            pairs.append(pages > 0 ? "|" : "").append("A|").append(granted);
            lists.append(":A:");
            pages++;
        }
        return code + ":" + amount + ":" + (pages == 0 ? "" : String.valueOf(pages)) + ":" + pairs + lists;
    }

    private static long expiry(String period, long from) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(from);
        if (period.equalsIgnoreCase("monthly")) {
            c.add(Calendar.MONTH, 1);
        } else if (period.equalsIgnoreCase("yearly")) {
            c.add(Calendar.YEAR, 1);
        } else {
            return period.equalsIgnoreCase("random") ? 1L : 0L;
        }
        return c.getTimeInMillis();
    }

    private Purchase record(String gid, String key, Item it, String agent, long expire) {
        Purchase p = new Purchase();
        p.gid = gid;
        p.key = key;
        p.item = it == null ? key : it.id;
        p.agent = agent;
        p.price = it == null ? 0 : it.price;
        p.count = it == null ? 1 : it.count;
        p.time = System.currentTimeMillis();
        p.expire = expire;
        p.order = "order-" + (purchases.size() + 1);
        purchases.add(p);
        return p;
    }

    /** [key, expiry] of the user's latest purchase of each key asked for. */
    private Reply validity(String gid, String cmd) {
        List<List<String>> rows = new ArrayList<>();
        Matcher m = Pattern.compile("item_id='((?:[^']|'')*)'").matcher(cmd);
        while (m.find()) {
            String key = m.group(1).replace("''", "'");
            Purchase last = null;
            for (Purchase p : purchases) {
                if (p.gid.equals(gid) && p.key.equals(key) && p.status == 0) {
                    last = p;
                }
            }
            if (last != null) {
                List<String> row = new ArrayList<>();
                row.add(key);
                row.add(String.valueOf(last.expire));
                rows.add(row);
            }
        }
        return json(rows);
    }

    private int available(String gid, String item) {
        int n = 0;
        for (Purchase p : purchases) {
            if (p.gid.equals(gid) && p.item.equals(item) && p.status == 0) {
                n += p.count;
            }
        }
        return n - spent.getOrDefault(gid + "|" + item, 0);
    }

    /** Spends n units: the count left, -2 when fewer are held, -1 for an unknown item. */
    private int spend(String gid, String key, int n) {
        Item it = find(key);
        if (it == null) {
            return -1;
        }
        int left = available(gid, it.id);
        if (n > left) {
            return -2;
        }
        spent.merge(gid + "|" + it.id, n, Integer::sum);
        return left - n;
    }

    /** The user's purchases in a channel (the middle part of the item key), as JSON text. */
    private String history(String gid, String module, int pos, int size) {
        org.json.JSONArray page = new org.json.JSONArray();
        int index = 0;
        for (Purchase p : purchases) {
            String[] parts = p.key.split("-", 3);
            if (p.gid.equals(gid) && parts.length == 3 && parts[1].equals(module) && index++ >= pos && page.length() < size) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("order_id", p.order);
                row.put("item_id", p.item);
                row.put("agent", p.agent);
                row.put("price", p.price);
                row.put("goods_quantity", p.count);
                row.put("status", p.status);
                row.put("paidtime", p.time);
                row.put("paidexpire", p.expire);
                page.put(new org.json.JSONObject(row));
            }
        }
        return page.toString();
    }

    /** Moves n free promotion AY Dollars into the balance: "0|n|left", or "-2|granted|granted" when fewer are left. */
    private String allocate(String gid, String cp, int n) {
        int granted = promotions.getOrDefault(gid + "|" + cp, 0);
        int bal = balances.getOrDefault(gid, 0);
        if (n > granted) {
            return "-2|" + granted + "|" + granted;
        }
        promotions.put(gid + "|" + cp, granted - n);
        balances.put(gid, bal + n);
        return "0|" + n + "|" + (granted - n);
    }

    /**
     * PAYINS01|gid|sku|quantity|agent|status|agentorderid|price|order_id|paidtime|paydate|paidexpire|
     * item_id|usedcount|appid|appversion|appbuilddate: stores the payment; a paid recharge pack adds
     * its AY Dollars to the balance.
     */
    private String insert(String[] f) {
        Item it = find(f[12]);
        Purchase p = record(f[1], f[12], it, f[4], Long.parseLong(f[11]));
        p.status = Integer.parseInt(f[5]);
        p.count = Integer.parseInt(f[3]);
        p.price = Float.parseFloat(f[7]);
        p.order = f[8];
        if (it != null && it.type.equals("ay-dollars-prepaid") && p.status == 0) {
            balances.put(f[1], balances.getOrDefault(f[1], 0) + it.count + it.bonus);
        }
        return p.order;
    }
}
