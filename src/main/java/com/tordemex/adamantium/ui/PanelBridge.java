package com.tordemex.adamantium.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The panel's core: the application context, the foreground activity, a worker, the panel
 * server's requests, and reflective access to the host's fields.
 */
public final class PanelBridge {
    public static volatile Context context;
    /** The resumed activity; cleared when that activity pauses. */
    public static volatile WeakReference<Activity> activity = new WeakReference<Activity>(null);
    public static final ExecutorService worker = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "panel-worker");
        thread.setDaemon(true);
        return thread;
    });
    private static final String DEFAULT_BASE = "https://panel.example/api/?action=";
    /** Field lookups by "class#name"; a field that does not exist is cached as MISSING. */
    private static final Map<String, Object> fields = new ConcurrentHashMap<String, Object>();
    private static final Object MISSING = new Object();
    private static Application application;
    private static final long REFRESH_MS = 5 * 60 * 1000L;
    private static final Handler main = new Handler(Looper.getMainLooper());

    /** The last accepted catalogue: new instances on each change, never edited once published. */
    public static volatile JSONArray additions = new JSONArray(), overrides = new JSONArray();
    /** id → row of the overrides, the rows that stand for portal titles; guarded by PanelBridge.class. */
    public static final Map<String, JSONObject> known = new HashMap<String, JSONObject>();
    /** contentId → {kind, category} of native items seen in a catalogue section. */
    private static final Map<String, String[]> captured = new ConcurrentHashMap<String, String[]>();
    private static volatile String revision = "";
    private static volatile String lastBusiness = "", lastOrigin = "";
    private static volatile int touchX, touchY;

    private static final Runnable refreshTick = new Runnable() {
        @Override public void run() {
            refresh();
            main.postDelayed(this, REFRESH_MS);
        }
    };

    private PanelBridge() {}

    /** Installs the panel into this application once; never throws. */
    public static synchronized void init(Application app) {
        if (app == null || app == application) return;
        try {
            application = app;
            context = app.getApplicationContext();
            PanelSearchDiagnostics.install(app);
            PanelAccess.start();
            PanelAdultUi.install(app);
            app.registerActivityLifecycleCallbacks(new Lifecycle());
            main.removeCallbacks(refreshTick);
            main.post(refreshTick);
        } catch (Throwable ignored) {
        }
    }

    /** The panel server's address, ending where the action name goes. */
    static String base() {
        String configured = null;
        Context local = context;
        if (local != null) {
            int id = local.getResources().getIdentifier("panel_api_base", "string", local.getPackageName());
            if (id != 0) configured = local.getString(id);
        }
        return System.getProperty("panel.api.base", configured == null ? DEFAULT_BASE : configured);
    }

    /**
     * GET base + query, or POST body as JSON when body is not null, with the session headers and
     * any given ones. Throws on I/O, a status other than 2xx, or "ok": false; a refusal's code
     * goes to PanelAccess.
     */
    public static JSONObject request(String query, JSONObject body, Map<String, String> headers) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(base() + query).openConnection();
        try {
            PanelTls.configure(connection);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(20000);
            for (Map.Entry<String, String> header : PanelAccess.headers().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes("UTF-8"));
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = read(in);
            JSONObject reply = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
            if (status / 100 == 2 && reply.optBoolean("ok", true)) return reply;
            String code = reply.optString("code");
            if (!code.isEmpty()) PanelAccess.refused(code);
            throw new Refused(status, reply);
        } finally {
            connection.disconnect();
        }
    }

    /** A reply that was not a success; the server's JSON is kept. */
    static final class Refused extends IOException {
        final JSONObject reply;

        Refused(int status, JSONObject reply) {
            super(reply.optString("error", "HTTP " + status));
            this.reply = reply;
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) return "";
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }

    /** An absolute http or https URL with a host; no user info, spaces or control characters. */
    public static boolean http(String value) {
        if (value == null) return false;
        try {
            PlaybackConfig.httpUrl(value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static Field field(Class<?> type, String name) {
        String key = type.getName() + "#" + name;
        Object found = fields.get(key);
        if (found == null) {
            found = MISSING;
            for (Class<?> at = type; at != null && found == MISSING; at = at.getSuperclass()) {
                try {
                    Field field = at.getDeclaredField(name);
                    field.setAccessible(true);
                    found = field;
                } catch (NoSuchFieldException ignored) {
                }
            }
            fields.put(key, found);
        }
        return found == MISSING ? null : (Field) found;
    }

    /** The field's value, boxed; null for a null target, a missing field or any failure. */
    public static Object get(Object target, String name) {
        try {
            Field field = target == null ? null : field(target.getClass(), name);
            return field == null ? null : field.get(target);
        } catch (Throwable e) {
            return null;
        }
    }

    /** Sets the field, unboxing numbers into primitives; every failure is swallowed. */
    public static void set(Object target, String name, Object value) {
        try {
            Field field = target == null ? null : field(target.getClass(), name);
            if (field == null) return;
            Class<?> type = field.getType();
            if (value instanceof Number && type.isPrimitive()) {
                Number number = (Number) value;
                if (type == int.class) value = number.intValue();
                else if (type == long.class) value = number.longValue();
                else if (type == float.class) value = number.floatValue();
                else if (type == double.class) value = number.doubleValue();
            }
            field.set(target, value);
        } catch (Throwable ignored) {
        }
    }

    /** The field as text; "" when it is null or missing. */
    public static String string(Object target, String name) {
        Object value = get(target, name);
        return value == null ? "" : String.valueOf(value);
    }

    /** The first of the fields with non-empty text, else "". */
    public static String first(Object target, String... names) {
        for (String name : names) {
            String value = string(target, name);
            if (!value.isEmpty()) return value;
        }
        return "";
    }

    /** The view's text, or the first TextView's below it, depth first; "" when none. */
    public static String label(View view, int depth) {
        if (view instanceof TextView) return String.valueOf(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = label(group.getChildAt(i), depth + 1);
                if (!text.isEmpty()) return text;
            }
        }
        return "";
    }

    /** Fetches the catalogue on the worker when access is allowed, and publishes it if accepted. */
    static void refresh() {
        if (!PanelAccess.isAllowed()) return;
        worker.execute(new Runnable() {
            @Override public void run() {
                try {
                    publish(request("catalog", null, null));
                } catch (Exception e) {
                    Log.w("PanelBridge", "Catálogo no disponible", e);
                }
            }
        });
    }

    /** True once a catalogue has been accepted in this process. */
    static boolean loaded() {
        return !revision.isEmpty();
    }

    /** Publishes a catalogue document that PanelCatalogSync accepts; a rejected one changes nothing. */
    static boolean publish(JSONObject document) {
        if (!PanelCatalogSync.accept(document)) return false;
        JSONArray added = document.optJSONArray("added"), changed = document.optJSONArray("overrides");
        synchronized (PanelBridge.class) {
            known.clear();
            for (int i = 0; i < changed.length(); i++) {
                JSONObject row = changed.optJSONObject(i);
                if (row == null) continue;
                known.put(row.optString("id"), row);
                PanelContentKinds.remember(row);
            }
            overrides = changed;
            additions = added;
            revision = document.optString("revision");
        }
        PanelSearch.catalogChanged();
        PanelDetailPreferences.refresh(activity.get(), added);
        main.post(new Runnable() {
            @Override public void run() {
                // Cleared on the main thread and followed at once by the redraw, so no list lays
                // out rows that its adapter has not been told about.
                PanelCatalog.changed();
                Activity shown = activity.get();
                if (shown != null) redraw(shown.getWindow().getDecorView());
                PanelAdultUi.changed();
                PanelCatalogSync.refreshLive();
            }
        });
        return true;
    }

    /** Every list of the view tree drops removed content and redraws the panel's rows. */
    private static void redraw(View view) {
        if (view instanceof RecyclerView) {
            PanelCatalogSync.pruneAdapter(view);
            PanelCatalog.refreshView(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) redraw(((ViewGroup) view).getChildAt(i));
        }
    }

    /**
     * A new bean of the class, filled from the JSON object: each key goes to the field of that
     * name; "0" and 0 convert into each other; lists become ArrayLists of their element type.
     */
    public static Object nativeObject(JSONObject json, String type) throws Exception {
        return fill(json, Class.forName(type));
    }

    private static Object fill(JSONObject json, Class<?> type) throws Exception {
        Object bean = type.getDeclaredConstructor().newInstance();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Field field = field(type, key);
            if (field == null || java.lang.reflect.Modifier.isStatic(field.getModifiers())) continue;
            field.set(bean, convert(json.opt(key), field.getType(), field.getGenericType()));
        }
        return bean;
    }

    private static Object convert(Object value, Class<?> type, Type generic) throws Exception {
        if (value == null || value == JSONObject.NULL) {
            if (!type.isPrimitive()) return null;
            value = type == boolean.class ? Boolean.FALSE : (Object) 0;
        }
        if (type == String.class) return String.valueOf(value);
        if (type == int.class || type == Integer.class) return number(value).intValue();
        if (type == long.class || type == Long.class) return number(value).longValue();
        if (type == float.class || type == Float.class) return number(value).floatValue();
        if (type == double.class || type == Double.class) return number(value).doubleValue();
        if (type == boolean.class || type == Boolean.class) {
            return value instanceof Boolean ? value : "1".equals(String.valueOf(value)) || "true".equalsIgnoreCase(String.valueOf(value));
        }
        if (List.class.isAssignableFrom(type) && value instanceof JSONArray) {
            Type element = generic instanceof ParameterizedType ? ((ParameterizedType) generic).getActualTypeArguments()[0] : Object.class;
            Class<?> elementType = element instanceof Class ? (Class<?>) element : Object.class;
            JSONArray array = (JSONArray) value;
            ArrayList<Object> out = new ArrayList<Object>(array.length());
            for (int i = 0; i < array.length(); i++) {
                Object item = array.opt(i);
                out.add(elementType == Object.class ? item : convert(item, elementType, elementType));
            }
            return out;
        }
        if (value instanceof JSONObject && type != Object.class) return fill((JSONObject) value, type);
        return type.isInstance(value) ? value : null;
    }

    private static Number number(Object value) {
        if (value instanceof Number) return (Number) value;
        String text = String.valueOf(value).trim();
        if (text.isEmpty()) return 0;
        try {
            return Double.valueOf(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The row's artwork: for channels the logo first, otherwise the poster; "" when none. */
    public static String imageUrl(JSONObject item, boolean channel) {
        if (channel) {
            String logo = PanelArtwork.url(item, "logo_url");
            if (!logo.isEmpty()) return logo;
        }
        return PanelArtwork.poster(item);
    }

    /** The poster entries of a channel, as PanelArtwork.posters makes them; empty for "". */
    public static Object channelPosters(String name, String url) throws Exception {
        return PanelArtwork.posters(new JSONObject().put("title", name).put("poster_url", url));
    }

    /** The first http artwork of a native item, else "". */
    public static String poster(Object item) {
        for (String name : new String[]{"posterUrl", "showIconUrl", "showPosterUrl", "mIconPosterUrl"}) {
            String value = string(item, name);
            if (http(value)) return value;
        }
        Object posters = get(item, "posterList");
        if (posters instanceof List) {
            for (Object poster : (List) posters) {
                String value = string(poster, "fileUrl");
                if (http(value)) return value;
            }
        }
        return "";
    }

    /** Remembers the kind and category a native item was listed under. */
    public static void capture(Object asset, String kind, String category) {
        String id = first(asset, "contentId");
        if (!id.isEmpty()) captured.put(id, new String[]{kind, category});
    }

    /** The panel's row for a native item (by extra.native_id) with its captured kind; may be null. */
    public static JSONObject metadata(Object item) {
        String id = first(item, "contentId");
        JSONObject row = PanelContentKinds.known(id);
        String[] seen = captured.get(id);
        if (row == null && seen == null) return null;
        try {
            JSONObject out = row == null ? new JSONObject() : new JSONObject(row.toString());
            if (seen != null && !seen[0].isEmpty()) out.put("kind", seen[0]);
            if (seen != null && !seen[1].isEmpty() && out.optString("category").isEmpty()) out.put("category", seen[1]);
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    /** The override that removes or matches a native item (extra.native_id), else null. */
    public static JSONObject findOverride(Object item) {
        JSONObject removed = PanelCatalogSync.removedOverride(item);
        if (removed != null) return removed;
        String id = first(item, "contentId", "channelCode");
        if (id.isEmpty()) return null;
        JSONArray rows = overrides;
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            JSONObject extra = row == null ? null : row.optJSONObject("extra");
            if (extra != null && id.equals(extra.optString("native_id"))) return row;
        }
        return null;
    }

    public static List merge(List list, String category, String query) throws Exception {
        return PanelAdultCatalog.merge(list, category, query);
    }

    /** Lists of categories other than "canales" come back as they are. */
    public static List mergeLegacy(List list, String category, String query) {
        return list == null ? new ArrayList() : list;
    }

    /** The enabled panel channel with this id, else null. */
    public static JSONObject liveRow(String id) {
        JSONArray rows = additions;
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row != null && row.optString("id").equals(id) && "canales".equals(row.optString("kind"))
                    && row.optInt("enabled", 1) != 0) return row;
        }
        return null;
    }

    /** The stream of a panel channel the live player opened directly, else null. */
    public static String nativeLiveUrl(Object program) {
        if (!"adamantium-panel-direct".equals(string(program, "from")) || !"live".equals(string(program, "buss"))) return null;
        JSONObject row = liveRow(string(program, "name"));
        return row == null ? null : row.optString("stream_url").trim();
    }

    /** Remembers where the last playback started. */
    public static void mark(String business, String origin) {
        lastBusiness = business == null ? "" : business;
        lastOrigin = origin == null ? "" : origin;
    }

    public static void trackTouch(View view, int x, int y) {
        touchX = x;
        touchY = y;
    }

    /** The adapter item shown by the list cell that holds this view, else null. */
    public static Object posterContent(View view) {
        View child = view;
        for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            if (parent instanceof RecyclerView) {
                RecyclerView list = (RecyclerView) parent;
                RecyclerView.ViewHolder holder = list.findContainingViewHolder(child);
                Object adapter = list.getAdapter();
                int position = holder == null ? -1 : holder.getBindingAdapterPosition();
                if (adapter == null || position < 0) return null;
                for (Class<?> type = adapter.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
                    for (Field field : type.getDeclaredFields()) {
                        if (!List.class.isAssignableFrom(field.getType())) continue;
                        Object rows = get(adapter, field.getName());
                        if (rows instanceof List && position < ((List) rows).size()) return ((List) rows).get(position);
                    }
                }
                return null;
            }
            child = (View) parent;
        }
        return null;
    }

    /**
     * Opens panel content for a click; true when the click is consumed. Channel favourites,
     * continue-watching, adult titles, then panel VOD ids, which open the panel player.
     */
    public static boolean play(View view, Object content) {
        String id = first(content, "contentId", "channelCode");
        Context local = view.getContext();
        if (PanelChannelFavorites.play(view, content)) return true;
        if (PanelContinue.open(local, id)) return true;
        if (PanelAdultUi.openMovie(local, id)) return true;
        if (!PanelRoutes.panelVod(id)) return false;
        if (PanelAccess.guardPlayback()) {
            Intent intent = new Intent(local, PanelPlayerActivity.class).putExtra("id", id);
            if (!(local instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            local.startActivity(intent);
        }
        return true;
    }

    private static final class Lifecycle implements Application.ActivityLifecycleCallbacks {
        @Override public void onActivityResumed(Activity resumed) {
            activity = new WeakReference<Activity>(resumed);
            PanelListLive.resumed(resumed);
            PanelMyList.resumed(resumed);
            PanelSearchDiagnostics.resumed(resumed);
        }

        @Override public void onActivityPaused(Activity paused) {
            if (activity.get() == paused) activity = new WeakReference<Activity>(null);
        }

        @Override public void onActivityCreated(Activity created, Bundle state) {}
        @Override public void onActivityStarted(Activity started) {}
        @Override public void onActivityStopped(Activity stopped) {}
        @Override public void onActivitySaveInstanceState(Activity saved, Bundle state) {}
        @Override public void onActivityDestroyed(Activity destroyed) {}
    }
}
