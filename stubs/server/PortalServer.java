package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's portal server (the real one cannot be had): an HTTP server on 127.0.0.1
 * that answers the portal's requests from its data. "returnCode" "0" means success.
 */
public class PortalServer {
    private final JSONObject data;
    private HttpServer http;

    /** data: "home" maps each column code to its rows; "detail" and "play" map a content id to its detail and play address. */
    public PortalServer(JSONObject data) {
        this.data = data;
    }

    /** A server on the data file portal.json of a folder. */
    public static PortalServer fromFolder(File folder) throws IOException, JSONException {
        return new PortalServer(new JSONObject(new String(Files.readAllBytes(new File(folder, "portal.json").toPath()), "UTF-8")));
    }

    /** Starts on a free port of 127.0.0.1; returns the base the app appends its requests to. */
    public String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/portal/", this::handle);
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/portal/";
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/portal/".length());
        String query = exchange.getRequestURI().getRawQuery();
        JSONObject reply;
        try {
            synchronized (this) {
                reply = answer(path, query == null ? "" : query);
            }
        } catch (JSONException e) {
            reply = new JSONObject();
        }
        byte[] bytes = reply.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    JSONObject answer(String path, String query) throws JSONException, IOException {
        if (path.equals("home")) {
            JSONObject columns = data.optJSONObject("home");
            JSONArray rows = columns == null ? null : columns.optJSONArray(parameter(query, "columnCode"));
            return new JSONObject().put("returnCode", "0").put("data", rows == null ? new JSONArray() : rows);
        }
        if (path.equals("detail") || path.equals("play")) {
            JSONObject titles = data.optJSONObject(path);
            Object found = titles == null ? null : titles.opt(parameter(query, "contentId"));
            if (found == null) return new JSONObject().put("returnCode", "404");
            return new JSONObject().put("returnCode", "0").put("data", path.equals("play") ? new JSONObject().put("url", found) : found);
        }
        return new JSONObject().put("returnCode", "404");
    }

    private static String parameter(String query, String name) throws IOException {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
        }
        return "";
    }
}
