/*
 * Part of the stand-in for the SDK's server: the shared plumbing of its handlers.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

abstract class Route implements HttpHandler {
    /** One request: method, decoded path segments after the context, query and body. */
    static final class Call {
        String method;
        String path;
        String[] parts;
        Map<String, String> query = new HashMap<>();
        byte[] body;
        String contentType;

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** A reply: status, content type and body. */
    static final class Reply {
        final int status;
        final String type;
        final String body;
        /** Raw bytes sent instead of body when set (images). */
        byte[] bytes;

        Reply(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    static Reply json(Object entry) {
        try {
            return new Reply(200, "application/json", new org.json.JSONObject().put("entry", org.json.JSONObject.wrap(entry)).toString());
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static Reply status(int code) {
        return new Reply(code, "text/plain", "");
    }

    static Reply html(String page) {
        return new Reply(200, "text/html", page);
    }

    abstract Reply answer(Call call) throws Exception;

    @Override
    public final void handle(HttpExchange exchange) throws IOException {
        Call call = new Call();
        call.method = exchange.getRequestMethod();
        call.path = exchange.getRequestURI().getRawPath();
        String[] raw = call.path.substring(1).split("/");
        call.parts = new String[raw.length];
        for (int i = 0; i < raw.length; i++) {
            call.parts[i] = URLDecoder.decode(raw[i], StandardCharsets.UTF_8);
        }
        String q = exchange.getRequestURI().getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                call.query.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        call.body = exchange.getRequestBody().readAllBytes();
        call.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Reply reply;
        try {
            synchronized (this) {
                reply = answer(call);
            }
        } catch (Exception e) {
            reply = new Reply(500, "text/plain", String.valueOf(e));
        }
        byte[] out = reply.bytes != null ? reply.bytes : reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.type + "; charset=utf-8");
        // no kept-alive connections: a client must not reuse one that a stopped test left behind
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** The fields of an id group "oid=..;uuid=..;snsid=..;snstype=..;appid=..". */
    static Map<String, String> ids(String group) {
        Map<String, String> ids = new HashMap<>();
        for (String pair : group.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                ids.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return ids;
    }
}
