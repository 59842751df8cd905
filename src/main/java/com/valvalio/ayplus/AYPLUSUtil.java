/*
 * Keeps the developer and app ids that are split out of the decoded app secret, reads and writes
 * string preferences in one private preferences file, and fetches ad unit ids from the SDK's ad
 * server. buildRequestJson sends whatever appId setAppSecret stored. getAdmobIds serves the ids
 * from preferences and calls updateAdmobIds when they are missing or when the stored record time
 * is older than refreshIntervalMs. updateAdmobIds posts a JSON request through postJson, parses
 * the reply with parseAdmobIds, and writes the ids and a new record time back to preferences. The
 * static admobFetched flag records the outcome of the last lookup.
 */
package com.valvalio.ayplus;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class AYPLUSUtil {
    
    /**
     * Every getPref and savePref call uses this one preferences file in MODE_PRIVATE.
     */
    private static String prefsName = "AYPLUS";
    static String getDevId() {
        return devId;
    }

    static String getAppId() {
        return appId;
    }

    private static String appSecret = null;
    private static String devId;
    private static String appId;
    /**
     * 14*24*60*60*1000 = 1,209,600,000 ms, which is 14 days and still fits in int arithmetic
     * before being widened to long.
     */
    private static long refreshIntervalMs = 14*24*60*60*1000;
    private static final String logTag = AYPLUSUtil.class.getName();

    /**
     * getAdmobIds resets this to false; it becomes true after a reply parses or when both cached
     * ids are present.
     */
    public static boolean admobFetched = false;

    /**
     * Returns the nth piece, counting from 1, of str split on "#&$"; for "a#&$b#&$c" and nth 2 it
     * returns "b". It returns null for a null str or for nth of 0 or less, and the last piece when
     * nth goes past the end: for "a#&$b" and nth 3 it returns "b".
     */
    private static String extractSecretPart(final String str, final int nth) {

        String result = null;
        int fromIdx = 0;

        if (str != null) {
            for (int i = 0; i < nth && fromIdx < str.length(); i++) {

                int tokenIdx = str.indexOf("#&$", fromIdx);
                if (tokenIdx == -1) {
                    tokenIdx = str.length();
                }

                result = str.substring(fromIdx, tokenIdx);

                // Moves past the three-character delimiter; once fromIdx reaches the length the
                // loop stops and keeps the previous piece.
                fromIdx = tokenIdx + 3;
            }
        }

        return result;
    }

    /**
     * 30,000 ms each, for connecting and for each read.
     */
    private static int connectTimeout = 30000;
    private static int readTimeout = 30000;

    private final int httpNotFound = 404;
    private final int httpBadRequest =400;

    /**
     * Returns the body of a 200 reply decoded as UTF-8, or null for any other status and for any
     * exception.
     */
    private static String postJson(final URL url, final JSONObject jsonRequest) {

        String response = null;

        try {

            final HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");

            urlConnection.setConnectTimeout(connectTimeout);
            urlConnection.setReadTimeout(readTimeout);

            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);

            urlConnection.setRequestProperty( "content-type", "application/json; charset=utf-8" );
            urlConnection.setRequestProperty( "Accept", "application/json" );

            OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
            wr.write(jsonRequest.toString());
            wr.flush();
            wr.close();

            int httpCode = urlConnection.getResponseCode();
            AYPLUSLog.logDebug(logTag, "http response code=" + httpCode);

            // Only a 200 status has its body read; any other code logs the request body and leaves
            // the response null.
            if (httpCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = urlConnection.getInputStream();

                DataInputStream dataInputStream = new DataInputStream(inputStream);

                ByteArrayOutputStream output = new ByteArrayOutputStream();

                int dataReadFromStream;
                // Reads one byte at a time into memory until end of stream, then decodes the whole
                // buffer at once, so multi-byte characters are never split.
                while ((dataReadFromStream = dataInputStream.read()) != -1) {
                    output.write(dataReadFromStream);
                }
                final byte[] result = output.toByteArray();


                output.close();
                dataInputStream.close();

                response = new String(result, "UTF-8");
                urlConnection.disconnect();
            }
            else {
                AYPLUSLog.logDebug(logTag, "http body=" +jsonRequest.toString());
            }
        } catch (SocketTimeoutException ex) {
            // Connect and read timeouts end up here; as with the general catch below, the method
            // then returns null.
            AYPLUSLog.logError(logTag, "createHttpURLConnection SocketTimeoutException");
        } catch (Exception ex) {
            AYPLUSLog.logError(logTag, "createHttpURLConnection Exception");
        }
        return response;
    }

    /**
     * Caches the WebView user-agent string in the preferences.
     */
    final static void cacheUserAgent(final Context context) {

        // Obtaining user agent string
        String uastring = getPref(context, "USER_AGENT", null);
        // A missing or blank cached value triggers one WebView lookup; after that the stored
        // string is reused.
        if(uastring == null || uastring.trim().equals("")){
            // With a null context nothing is stored and the log shows null.
            if (context != null) {
                WebView wv = new WebView(context);
                WebSettings ws = wv.getSettings();
                uastring = ws.getUserAgentString();
                savePref(context, "USER_AGENT", uastring);
            }
            AYPLUSLog.logInfo(logTag, "uastring (r)=" + uastring);
        }
        else {
            AYPLUSLog.logInfo(logTag, "uastring (l)=" + uastring);
        }
    }

    static void setAppSecret(final String secret) {
        // Stored before validation, so a rejected secret still stays in appSecret when the
        // exception is thrown.
        appSecret = secret;
        // Requires a non-blank secret whose length is a multiple of 4: 24 characters pass, 25 are
        // rejected.
        if (appSecret == null || appSecret.trim().equals("") || appSecret.length()%4!=0) {
            AYPLUSLog.logWarning(logTag, "Wrong Application Secret!!");
            throw new IllegalArgumentException(
                    "Wrong Application Secret " + appSecret);
        }

        // The decoded text is split on "#&$"; the second piece becomes devId and the third becomes
        // appId.
        final String appDecode = decodeAppSecret0(secret);
        AYPLUSLog.logInfo(logTag, "[decodeAppSecret], appDecode done");

        // For a decoded string "x#&$d#&$a", devId is "d" and appId is "a"; with only two pieces
        // both ids become the second piece.
        devId = extractSecretPart(appDecode, 2);
        appId = extractSecretPart(appDecode, 3);

        if (devId == null || devId.trim().equals("")) {
            AYPLUSLog.logWarning(logTag, "[decodeAppSecret], invalid devId=" + devId);
            throw new IllegalArgumentException("invalid developer id " + devId);
        }
        else if (appId == null || appId.trim().equals("")) {
            AYPLUSLog.logWarning(logTag, "[decodeAppSecret], invalid appId=" + appId);
            throw new IllegalArgumentException("invalid application id " + appId);
        }
        AYPLUSLog.logInfo(logTag, "[decodeAppSecret], devId=" + devId + "; appId=" + appId);
    }

    /**
     * Compares current with the "recordtime" preference and answers true once 14 days or more have
     * passed.
     */
    private static boolean isRefreshNeeded(Context context, long current){
        boolean refreshNeeded = false;

        long lastTime;
        try {
            String storedTime = getPref(context,"recordtime","0");
            lastTime = Long.valueOf(storedTime);
            AYPLUSLog.logInfo(logTag, "[isNeedRefresh], lastrecordtime =" + lastTime);
            // A missing record time counts as never fetched and does not trigger a refresh; the
            // first fetch comes from the missing-ids path in getAdmobIds.
            if (lastTime == 0) {
                AYPLUSLog.logInfo(logTag, "[isNeedRefresh], lastrecordtime = 0 (no refresh)");
                return refreshNeeded;
            }
            else{
                long diff = current - lastTime;
                AYPLUSLog.logInfo(logTag, "[isNeedRefresh], diff =" + diff);

                // Example: with the last fetch at 1,000,000,000 and current at 2,300,000,000, diff
                // is 1,300,000,000, which is at least 1,209,600,000, so a refresh is needed.
                if (diff >= refreshIntervalMs) {
                    refreshNeeded = true;
                }
            }
        } catch (Exception e) {
            // A non-numeric stored time, or a null one when context is null, throws in
            // Long.valueOf and ends here, so the method answers false.
            e.getStackTrace();
        }
        return refreshNeeded;
    }

    /**
     * Returns false for any null argument instead of storing or removing the key; commit writes
     * synchronously and returns whether it succeeded.
     */
    static boolean savePref(Context context, String key, String value) {
        if (context == null || key == null || value == null) {
            return false;
        }

        boolean committed;
        SharedPreferences.Editor editor = null;

        SharedPreferences prefs = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        if (prefs != null) {
            editor = prefs.edit();
            editor.putString(key,value);

            committed = editor.commit();
        } else {
            committed = false;
        }

        return committed;
    }

    /**
     * Declared native, so its body is supplied through JNI.
     */
    private static native String decodeAppSecret0(final String appSecret);

    /**
     * Slot 0 holds the channel id, slot 1 the fullscreen ad id, slot 2 the server mode stored as
     * sandbox, and slot 3 the banner ad id. When both ids come from preferences, slot 2 stays
     * null.
     */
    static String[] getAdmobIds(Context context, String chid){
        String[] admobIds = new String[4];
        admobFetched = false;

        if (context == null){
            AYPLUSLog.logWarning(logTag, "get admob id failed. no context " + chid);
            return admobIds;
        }

        if (chid != null){

            admobIds[0] = chid;
            admobIds[1] = getPref(context, AYPLUS.fullscreenAdMobIdKey, null);
            admobIds[3] = getPref(context, AYPLUS.adMobIdKey, null);
            AYPLUSLog.logInfo(logTag, "[getAdmobId], chid exist: chid=" + (admobIds[0]) + ", admobid =" + admobIds[1]+","+admobIds[3]);
            // Fetches only if either cached id is missing; a successful fetch writes a new record
            // time, so the refresh check below then answers false.
            if (admobIds[1] == null || admobIds[3] == null){
                try {
                    admobIds = updateAdmobIds(context, chid);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                AYPLUSLog.logInfo(logTag, "[getAdmobId],chid exist but admobid not: chid=" + (admobIds[0]) + ", admobid =" + admobIds[1]+",fs="+admobIds[3]+ ", sandbox =" + admobIds[2]);
            }
            // Set when the ids are at hand; a failed update above leaves it false.
            if (admobIds[1] != null && admobIds[3] != null) {
                admobFetched = true;
            }
            // Even when the cached ids were complete, a record time 14 days or more old refetches
            // and replaces the whole array.
            if (isRefreshNeeded(context, System.currentTimeMillis())){
                try {
                    admobIds = updateAdmobIds(context, chid);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        else {
            // Without a channel id it always asks the server, and the request carries device
            // details instead.
            try {
                admobIds = updateAdmobIds(context, chid);
                AYPLUSLog.logInfo(logTag, "[getAdmobId], chidid not exist: chid=" + (admobIds[0]) +", admobid =" + admobIds[1]+ ", sandbox =" + admobIds[2]);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return admobIds;
    }

    private static String[] fetchAdmobIdsFromServer(JSONObject jsonRequest) throws MalformedURLException {
        // The base address comes from AYPLUS, and the path is appended directly to it.
        String addr = AYPLUS.getADServerAddress0();
        addr = addr + "/social/rest/admob/info";
        URL url = new URL(addr);
        String response;

        String[] admobIds = new String[4];
        AYPLUSLog.logInfo(logTag, "[getAdmodIdFromServer], full_url ="+url.toString());
        response = postJson(url, jsonRequest);
        AYPLUSLog.logInfo(logTag, "[getAdmodIdFromServer], response =" + response);
        // A null response keeps the all-null array and leaves admobFetched as it was.
        if (response != null){
            try {
                admobIds = parseAdmobIds(response);
                // Set after any successful parse, even when the reply carried no id fields.
                admobFetched = true;
            } catch (JSONException e){
                admobFetched = false;
                e.printStackTrace();
            }
        }

        AYPLUSLog.logInfo(logTag, "[getAdmodIdFromServer], chid =" + admobIds[0] + ", admobid FL=" + admobIds[1]+",BN="+admobIds[3]+ ", sandbox =" + admobIds[2]);
        return admobIds;
    }

    /**
     * Returns 1 when the app carries FLAG_DEBUGGABLE, and 0 otherwise or when the package lookup
     * fails.
     */
    private static int isAppDebuggable(Context context){
        int debug;
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_SHARED_LIBRARY_FILES);
            if((0 != (info.flags & ApplicationInfo.FLAG_DEBUGGABLE))){
                return 1;
            }else {
                return 0;
            }
        } catch (PackageManager.NameNotFoundException e) {
            AYPLUSLog.logInfo(logTag,"No keys available here");
            debug = 0;
        }
        return debug;
    }

    /**
     * A null context or key returns null rather than defaultValue; callers that pass a default get
     * it back only when prefs exist.
     */
    static String getPref(Context context, String key, String defaultValue) {
        if (context == null || key == null) {
            return null;
        }

        String value;
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (prefs != null) {
            value = prefs.getString(key, defaultValue);

        } else {
            value = null;
        }

        return value;
    }

    /**
     * savePref ignores null values, so ids the reply lacked keep their stored values while the
     * returned array holds nulls; the record time is written either way, so the next age-based
     * refresh waits another 14 days.
     */
    private static String[] updateAdmobIds(Context context, String chid) throws MalformedURLException {
        JSONObject jsonRequest = buildRequestJson(context, chid);
        String[] admobIds = fetchAdmobIdsFromServer(jsonRequest);

        savePref(context, AYPLUS.channelIdKey, admobIds[0]);
        savePref(context, AYPLUS.fullscreenAdMobIdKey, admobIds[1]);
        savePref(context, AYPLUS.adMobIdKey, admobIds[3]);
        // A sandbox value already stored takes precedence over the server's mode; the server value
        // is saved only when none is stored.
        if (getPref(context, AYPLUS.sandboxKey, "").equals("")) {
            savePref(context, AYPLUS.sandboxKey, admobIds[2]);
        }
        else {
            AYPLUSLog.logInfo(logTag, "[updateAdmobId] local sandbox =" + getPref(context, AYPLUS.sandboxKey,""));
        }

        //update the last record time that gets the ids from the server.
        savePref(context, "recordtime", String.valueOf(System.currentTimeMillis()));
        AYPLUSLog.logInfo(logTag, "[updateAdmobId], chid = " + admobIds[0] + ", admobid fl =" + admobIds[1]+",BN="+ admobIds[3] + ", remote sandbox =" + admobIds[2]);
        return admobIds;
    }

    /**
     * Expects an object with an "entry" object; "channelId" and "mode" are optional, but a missing
     * "entry" or "id" throws JSONException to the caller.
     */
    private static String[] parseAdmobIds(String response) throws JSONException {

        JSONObject jsonObj = new JSONObject(response);
        String[] admobIds = new String[4];

        JSONObject entry = jsonObj.getJSONObject("entry");
        admobIds[0] = entry.optString("channelId", null);
        admobIds[2] = entry.optString("mode", null);

        String admobId = entry.getString("id");
        try{
            // An id such as {"FLAD":"f","BNAD":"b"} gives slot 1 "f" and slot 3 "b"; a plain id
            // such as "b" fails to parse here.
            JSONObject jsId = new JSONObject(admobId);
            admobIds[1] = jsId.optString("FLAD", null);
            admobIds[3] = jsId.optString("BNAD", null);
        }catch(JSONException e){
            admobIds[1] = null;
            // Falls back to using the plain id string as the banner id and leaves the fullscreen
            // id null.
            admobIds[3] = entry.optString("id", null);
        }
        return admobIds;
    }

    /**
     * Returns the trimmed text between the last ';' before "Build/" and "Build/" itself: "(Linux;
     * U; ModelA Build/XYZ)" gives "ModelA". It returns null when "Build/" is absent or the input
     * is blank.
     */
    private static String parseUserAgent(String uaString) {
        int buildIndex;
        int semiIndex;
        String ua = null;

        if (uaString != null && !uaString.trim().equals("")) {
            try {
                if((buildIndex = uaString.indexOf("Build/")) >= 0){
                    ua = uaString.substring(0, buildIndex);
                    // ua is a prefix of uaString, so semiIndex and buildIndex refer to the same
                    // positions in both and the substring stays in range.
                    if((semiIndex = ua.lastIndexOf(";")) >= 0){
                        ua = ua.substring(semiIndex+1, buildIndex);
                        if (ua != null){
                            ua = ua.trim();
                        }
                    }
                    else {
                        // With no ';' the whole untrimmed text before "Build/" is returned.
                        AYPLUSLog.logWarning(logTag, "[getUa], semi not found " + ua);
                    }
                }
                else {
                    AYPLUSLog.logWarning(logTag, "[getUa], build not found " + uaString);
                }
                AYPLUSLog.logInfo(logTag, "[getUa], ua ="+ua);
            } catch (Exception ex) {
                AYPLUSLog.logWarning(logTag, "[getUa] exception! uastring ="+uaString);
                ex.printStackTrace();
            }
        }
        else {
            AYPLUSLog.logWarning(logTag, "null ua");
        }
        return ua;
    }

    /**
     * Always sends appId, the package name and STAT (1 when the app is debuggable); a
     * JSONException leaves the object only partly filled.
     */
    private static JSONObject buildRequestJson(Context context, String id) {
        JSONObject jsonRequest = new JSONObject();

        try {

            jsonRequest.put("appId", appId);
            jsonRequest.put("packageName", context.getPackageName());
            jsonRequest.put("STAT", isAppDebuggable(context));
            // With a known channel id only the id is sent; otherwise the parsed user-agent model,
            // the manufacturer and the "odm.name" system property are sent.
            if(id != null){
                jsonRequest.put("channelId", id);
            }
            else {
                jsonRequest.put("userAgent", parseUserAgent(getPref(context, "USER_AGENT", "")));
                jsonRequest.put("MAN", Build.MANUFACTURER);
                jsonRequest.put("ODM",System.getProperty("odm.name"));
            }
        } catch (JSONException ex) {
        }

        return jsonRequest;
    }
}
