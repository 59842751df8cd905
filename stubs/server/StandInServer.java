/*
 * Stand-in for the SDK's own server, which cannot be had here: a small plain HTTP server
 * (JDK com.sun.net.httpserver) bound to 127.0.0.1 that answers the SDK's calls from state kept
 * in memory. Tests start it in-process; for a run:
 *   java -cp target/classes server.StandInServer [port]
 * and point the SDK at it with -Dayplus.server=http://127.0.0.1:<port>.
 */
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

public final class StandInServer {
    public final Ads ads = new Ads();
    public final People people = new People();
    public final Games games = new Games();
    public final Payments payments = new Payments();
    public final Coins coins = new Coins();
    public final Push push = new Push();
    public final Pricing pricing = new Pricing();

    private final HttpServer http;

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/social/rest/admob", ads);
        http.createContext("/NemoAD", ads);
        http.createContext("/openid", people);
        http.createContext("/social/rest/people", people);
        http.createContext("/social/rest/leaderboard", games);
        http.createContext("/social/rest/achievement", games);
        http.createContext("/social/rest/payment", payments);
        http.createContext("/social/rest/fcoin", coins);
        http.createContext("/social/rest/notification", push);
        http.createContext("/pricing", pricing);
        http.start();
    }

    /** Starts a server on the given port (0: any free port). */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    /** The base URL, with no trailing slash, that the setting ayplus.server takes. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in server at " + server.url());
    }
}
