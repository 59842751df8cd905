package com.valvalio.ayplus.social;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * String, url and request helpers of the social module.
 */
public final class StringUtils {

    /**
     * Separates the parts of the multipart bodies that SocialHttpClient sends.
     */
    static final String BOUNDARY = "AYPLUSsocialFormBoundary7fd1a2c3e4b5";

    private StringUtils() {
    }

    /**
     * True for null and for "".
     */
    static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * UTF-8 url encoding of one value, e.g. an id group put into a url path.
     */
    static String encode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds a query string from only the String values in params, with each key and value
     * URL-encoded and joined by "&". Values of other types are skipped, and a null bundle gives
     * "". For {"name": "a b", "n": 5} the result is "name=a+b". Pair order follows the bundle's
     * key set, and the single-argument URLEncoder.encode uses the platform default charset.
     */
    public static String toEncodedQuery(Bundle params) {
        if (params == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String key : params.keySet()) {
            if (params.get(key) instanceof String) {
                if (first)
                    first = false;
                else
                    sb.append("&");
                sb.append(URLEncoder.encode(key) + "=" + URLEncoder.encode(params.getString(key)));
            }
        }
        return sb.toString();
    }

    /**
     * The text parts of a multipart body. The caller has written the first "--" + boundary line;
     * every field is followed by a boundary line, and the last one closes the body unless byte[]
     * values follow as file parts. Null and byte[] values are not written here.
     */
    static String buildFormFields(Bundle params, String boundary) {
        StringBuilder sb = new StringBuilder();
        boolean hasFile = false;
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (value instanceof byte[]) {
                hasFile = true;
            } else if (value != null) {
                sb.append("Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n");
                sb.append(String.valueOf(value));
                sb.append("\r\n--" + boundary + "\r\n");
            }
        }
        if (!hasFile && sb.length() > 0) {
            sb.setLength(sb.length() - 2);
            sb.append("--\r\n");
        }
        return sb.toString();
    }

    /**
     * Sends a request signed with the token fields in tokens and returns the response body. GET
     * carries all String fields in the query; POST and PUT send a multipart body, with byte[]
     * values as file parts. Any status but 200 throws IOException.
     */
    static String signRequest(String url, String method, Bundle params, Bundle tokens)
            throws IOException {
        Bundle signed = new Bundle();
        if (params != null) {
            signed.putAll(params);
        }
        if (tokens != null) {
            signed.putAll(tokens);
        }
        SocialHttpClient client = new SocialHttpClient();
        if ("POST".equals(method)) {
            return client.request(url, 1, signed);
        } else if ("PUT".equals(method)) {
            return client.request(url, 2, signed);
        }
        return client.requestJson(url + "?" + toEncodedQuery(signed), 0, null);
    }

    /**
     * Removes every web view cookie, so the next login dialog starts without an earlier session.
     */
    static void clearCookies(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    static void showAlert(Context context, String title, String text) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(text).create().show();
    }
}
