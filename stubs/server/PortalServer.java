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
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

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

    /**
     * data: "home" maps each column code to its rows; "column" each column, category or topic to
     * its titles; "live" each live column to its channels; "assets" are the titles search finds;
     * "favorites" is the user's favourites; "detail" and "play" map a content id to its detail and
     * play address. A title's similar titles come from the columns and categories of "home".
     */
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
                reply = answer(path, query == null ? "" : query, new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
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

    /**
     * home: a column's rows; column: a column's titles; search: a page of matching "assets";
     * favorites: the list under "favorites"; favorites/add (POST {"contentId","type"}) puts one in
     * it; favorites/delete (POST {"ids":[…]}) takes those ids out of it.
     */
    JSONObject answer(String path, String query, String body) throws JSONException, IOException {
        if (path.equals("favorites")) {
            JSONArray list = data.optJSONArray("favorites");
            if (list == null) list = new JSONArray();
            return new JSONObject().put("returnCode", "0")
                    .put("data", new JSONObject().put("favoriteList", list).put("totalCount", list.length()));
        }
        if (path.equals("favorites/add")) return addFavorite(new JSONObject(body));
        if (path.equals("favorites/delete")) {
            JSONArray ids = new JSONObject(body).getJSONArray("ids");
            JSONArray list = data.optJSONArray("favorites"), kept = new JSONArray();
            for (int i = 0; list != null && i < list.length(); i++) {
                boolean deleted = false;
                for (int j = 0; j < ids.length(); j++) deleted |= ids.getInt(j) == list.getJSONObject(i).getInt("id");
                if (!deleted) kept.put(list.get(i));
            }
            data.put("favorites", kept);
            return new JSONObject().put("returnCode", "0");
        }
        if (path.equals("home") || path.equals("column")) {
            JSONObject columns = data.optJSONObject(path);
            JSONArray rows = columns == null ? null : columns.optJSONArray(parameter(query, "columnCode"));
            return new JSONObject().put("returnCode", "0").put("data", rows == null ? new JSONArray() : rows);
        }
        if (path.equals("search")) {
            return search(parameter(query, "keyword"), Integer.parseInt(parameter(query, "pageNumber")),
                    Integer.parseInt(parameter(query, "pageSize")));
        }
        if (path.equals("similar")) return similar(parameter(query, "contentId"));
        if (path.equals("live")) return live(parameter(query, "channelType"), parameter(query, "dataVersion"));
        if (path.equals("detail") || path.equals("play")) {
            JSONObject titles = data.optJSONObject(path);
            Object found = titles == null ? null : titles.opt(parameter(query, "contentId"));
            if (found == null) return new JSONObject().put("returnCode", "404");
            return new JSONObject().put("returnCode", "0").put("data", path.equals("play") ? new JSONObject().put("url", found) : found);
        }
        return new JSONObject().put("returnCode", "404");
    }

    /**
     * A new favourite under the next free id, named and restricted as the live channel of that
     * code when there is one; its id and content id are answered.
     */
    private JSONObject addFavorite(JSONObject request) throws JSONException {
        JSONArray list = data.optJSONArray("favorites");
        if (list == null) data.put("favorites", list = new JSONArray());
        int id = 1;
        for (int i = 0; i < list.length(); i++) id = Math.max(id, list.getJSONObject(i).getInt("id") + 1);
        String code = request.getString("contentId");
        JSONObject favorite = new JSONObject().put("id", id).put("contentId", code).put("type", request.optString("type"));
        JSONObject columns = data.optJSONObject("live");
        JSONArray types = columns == null ? null : columns.names();
        for (int t = 0; types != null && t < types.length(); t++) {
            JSONArray channels = columns.getJSONObject(types.getString(t)).optJSONArray("channelList");
            for (int i = 0; channels != null && i < channels.length(); i++) {
                JSONObject channel = channels.getJSONObject(i);
                if (code.equals(channel.optString("channelCode"))) {
                    favorite.put("name", channel.optString("name")).put("restricted", channel.optInt("restricted"));
                }
            }
        }
        list.put(favorite);
        return new JSONObject().put("returnCode", "0").put("data", new JSONObject().put("favoriteId", id).put("contentId", code));
    }

    /** A page of the "assets" whose name or alias holds the keyword (case and accents ignored). */
    protected JSONObject search(String keyword, int page, int size) throws JSONException {
        JSONArray assets = data.optJSONArray("assets");
        JSONArray found = new JSONArray();
        for (int i = 0; assets != null && i < assets.length(); i++) {
            JSONObject asset = assets.getJSONObject(i);
            if (fold(asset.optString("name") + " " + asset.optString("alias")).contains(fold(keyword))) found.put(asset);
        }
        JSONArray rows = new JSONArray();
        for (int i = (page - 1) * size; i >= 0 && i < found.length() && i < page * size; i++) rows.put(found.get(i));
        return new JSONObject().put("returnCode", "0")
                .put("data", new JSONObject().put("totalSize", found.length()).put("resourceList", rows));
    }

    /** The other titles of "home" that share a column or a category with this one, each once. */
    private JSONObject similar(String id) throws JSONException {
        Map<String, JSONObject> titles = new LinkedHashMap<>();
        Map<String, Set<String>> groups = new HashMap<>();
        JSONObject columns = data.optJSONObject("home");
        JSONArray names = columns == null ? null : columns.names();
        for (int c = 0; names != null && c < names.length(); c++) {
            String column = names.getString(c);
            JSONArray rows = columns.getJSONArray(column);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                Set<String> rowGroups = new HashSet<>(Collections.singleton("column:" + column));
                JSONArray categories = row.optJSONArray("categoryList"), recommends = row.optJSONArray("recommendList");
                for (int j = 0; categories != null && j < categories.length(); j++) {
                    rowGroups.add("category:" + categories.getJSONObject(j).optString("code"));
                }
                List<JSONArray> lists = new ArrayList<>(Collections.singleton(row.optJSONArray("contentList")));
                for (int j = 0; recommends != null && j < recommends.length(); j++) {
                    lists.add(recommends.getJSONObject(j).optJSONArray("contentList"));
                }
                for (JSONArray list : lists) {
                    for (int j = 0; list != null && j < list.length(); j++) {
                        String contentId = list.getJSONObject(j).optString("contentId");
                        titles.putIfAbsent(contentId, list.getJSONObject(j));
                        groups.computeIfAbsent(contentId, key -> new HashSet<>()).addAll(rowGroups);
                    }
                }
            }
        }
        Set<String> own = groups.getOrDefault(id, Collections.emptySet());
        JSONArray similar = new JSONArray();
        for (Map.Entry<String, JSONObject> title : titles.entrySet()) {
            if (!title.getKey().equals(id) && !Collections.disjoint(own, groups.get(title.getKey()))) similar.put(title.getValue());
        }
        return new JSONObject().put("returnCode", "0").put("data", similar);
    }

    private static String fold(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}+", "").toLowerCase(Locale.ROOT);
    }

    /**
     * A live column ("live" maps each channelType to its data): "304" when the app sends the
     * column's current version, no data when the column has no channels, "404" for no column.
     */
    private JSONObject live(String type, String version) throws JSONException {
        JSONObject columns = data.optJSONObject("live");
        JSONObject column = columns == null ? null : columns.optJSONObject(type);
        if (column == null) return new JSONObject().put("returnCode", "404");
        if (!version.isEmpty() && version.equals(column.optString("dataVersion"))) {
            return new JSONObject().put("returnCode", "304");
        }
        JSONArray channels = column.optJSONArray("channelList");
        JSONObject reply = new JSONObject().put("returnCode", "0");
        return channels == null || channels.length() == 0 ? reply : reply.put("data", column);
    }

    private static String parameter(String query, String name) throws IOException {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
        }
        return "";
    }
}
