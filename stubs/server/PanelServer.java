package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the panel server (the real one cannot be had): an HTTP server on 127.0.0.1 that
 * answers the panel's actions (login, verify, logout, catalog, item, feedback) from its accounts and catalogue.
 * Passwords and device limits are checked for real; membership is not sold here, so every
 * account is answered as unpaid ("expired") and no access is granted.
 */
public class PanelServer {
    private final JSONArray accounts;
    private final JSONObject catalog;
    /** token → username */
    private final Map<String, String> sessions = new HashMap<>();
    /** username → device ids */
    private final Map<String, Set<String>> devices = new HashMap<>();
    private HttpServer http;

    public PanelServer(JSONArray accounts, JSONObject catalog) {
        this.accounts = accounts;
        this.catalog = catalog;
    }

    /** A server on the data files of a folder: accounts.json and catalog.json. */
    public static PanelServer fromFolder(File folder) throws IOException, JSONException {
        return new PanelServer(new JSONObject(read(new File(folder, "accounts.json"))).getJSONArray("accounts"),
                new JSONObject(read(new File(folder, "catalog.json"))));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /** Whether the account's membership is paid. The stand-in sells none. */
    protected boolean paid(JSONObject account) {
        return false;
    }

    /** Starts on a free port of 127.0.0.1; returns the base the app appends the action to. */
    public String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/api/", this::handle);
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/?action=";
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject reply;
        try {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String text = readAll(exchange.getRequestBody());
            JSONObject body = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
            String token = exchange.getRequestHeaders().getFirst("X-Session-Token");
            synchronized (this) {
                reply = answer(query.getOrDefault("action", ""), query, body, token == null ? "" : token);
            }
            status = reply.optInt("status", 200);
            reply.remove("status");
        } catch (JSONException e) {
            status = 400;
            reply = new JSONObject();
        }
        byte[] bytes = reply.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    JSONObject answer(String action, Map<String, String> query, JSONObject body, String token) throws JSONException {
        switch (action) {
            case "login": {
                JSONObject account = find(body.optString("username"));
                if (account == null || !account.optString("password").equals(body.optString("password"))) {
                    return refusal(401, "invalid_credentials", "Usuario o contraseña incorrectos.");
                }
                String user = account.getString("username");
                Set<String> known = devices.computeIfAbsent(user, k -> new LinkedHashSet<>());
                String device = body.optString("device_id");
                if (!known.contains(device) && known.size() >= account.optInt("max_devices", 1)) {
                    return refusal(403, "device_limit", "Alcanzaste el límite de dispositivos de tu plan.");
                }
                known.add(device);
                String issued = UUID.randomUUID().toString();
                sessions.put(issued, user);
                return granted(account).put("token", issued);
            }
            case "verify": {
                JSONObject account = session(token);
                return account == null ? sessionRefusal(token) : granted(account);
            }
            case "logout":
                sessions.remove(token);
                return new JSONObject().put("ok", true);
            case "catalog": {
                JSONObject account = session(token);
                if (account == null) return sessionRefusal(token);
                return paid(account) ? catalog : expired(account);
            }
            case "item": {
                JSONObject account = session(token);
                if (account == null) return sessionRefusal(token);
                if (!paid(account)) return expired(account);
                JSONArray rows = catalog.getJSONArray("added");
                for (int i = 0; i < rows.length(); i++) {
                    if (rows.getJSONObject(i).optString("id").equals(query.get("id"))) return rows.getJSONObject(i);
                }
                return refusal(404, "not_found", "El contenido no existe.");
            }
            case "feedback":
                return feedback(body, token);
            default:
                return refusal(404, "unknown_action", "Acción desconocida.");
        }
    }

    /** Problem reports ("feedback") by request_id, in arrival order, with their report_id and sender. */
    private final Map<String, JSONObject> reports = new java.util.LinkedHashMap<>();
    private static final java.util.List<String> SECTIONS = java.util.Arrays.asList("canales", "destacados", "peliculas",
            "series", "kids", "anime", "explorar", "adultos18", "peliculasxxx");
    private static final java.util.List<String> PROBLEMS = java.util.Arrays.asList("ec9", "low_resolution", "abnormal_subtitles",
            "content_not_loading", "black_screen", "frozen_frame", "repeated_video", "corrupt_picture",
            "av_desync", "no_sound", "wrong_aspect", "other");

    /**
     * Keeps a valid report once per request_id (a resent one gets its first report_id). No mail is
     * sent from here, so every report stays "pending".
     */
    private JSONObject feedback(JSONObject body, String token) throws JSONException {
        String request = body.optString("request_id");
        JSONObject saved = reports.get(request);
        if (saved == null) {
            if (!request.matches("[a-f0-9-]{36}") || !SECTIONS.contains(body.optString("section"))
                    || !PROBLEMS.contains(body.optString("problem")) || !text(body, "content_id", 100)
                    || !text(body, "content_title", 300) || !text(body, "notes", 2000)) {
                return new JSONObject().put("status", 400).put("ok", false).put("error", "Reporte inválido.");
            }
            String user = sessions.get(token);
            saved = new JSONObject(body.toString()).put("report_id", "R-" + (reports.size() + 1))
                    .put("username", user == null ? "" : user);
            reports.put(request, saved);
        }
        return new JSONObject().put("ok", true).put("report_id", saved.getString("report_id")).put("mail_status", "pending");
    }

    private static boolean text(JSONObject body, String name, int max) {
        Object value = body.opt(name);
        return value instanceof String && ((String) value).length() <= max;
    }

    /** Copies of the reports kept so far. */
    public synchronized JSONArray reports() throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject report : reports.values()) out.put(new JSONObject(report.toString()));
        return out;
    }

    private JSONObject find(String username) throws JSONException {
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).optString("username").equalsIgnoreCase(username.trim())) {
                return accounts.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject session(String token) throws JSONException {
        String user = sessions.get(token);
        return user == null ? null : find(user);
    }

    private JSONObject sessionRefusal(String token) throws JSONException {
        return token.isEmpty()
                ? refusal(401, "session_required", "Inicia sesión para continuar.")
                : refusal(401, "invalid_session", "Tu sesión ya no es válida. Inicia sesión de nuevo.");
    }

    /** The account and a lease when paid; else the unpaid refusal, which still names the account. */
    private JSONObject granted(JSONObject account) throws JSONException {
        if (!paid(account)) return expired(account);
        long now = System.currentTimeMillis() / 1000L;
        return new JSONObject().put("ok", true).put("account", summary(account))
                .put("lease", new JSONObject().put("issued_at", now).put("expires_at", now + 300).put("fresh_for", 90));
    }

    private JSONObject expired(JSONObject account) throws JSONException {
        return refusal(403, "expired", "Tu membresía venció. Adquiere tu membresía para continuar.")
                .put("account", summary(account));
    }

    private JSONObject summary(JSONObject account) throws JSONException {
        String user = account.getString("username");
        Set<String> known = devices.get(user);
        return new JSONObject().put("username", user).put("name", account.optString("name"))
                .put("plan", account.optString("plan")).put("expires_at", account.optLong("expires_at"))
                .put("assigned_devices", known == null ? 0 : known.size())
                .put("max_devices", account.optInt("max_devices", 1));
    }

    private static JSONObject refusal(int status, String code, String error) throws JSONException {
        return new JSONObject().put("status", status).put("ok", false).put("code", code).put("error", error);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> out = new HashMap<>();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return out;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }
}
