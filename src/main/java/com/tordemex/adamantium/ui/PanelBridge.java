package com.tordemex.adamantium.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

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

    private PanelBridge() {}

    /** Installs the panel into this application once; never throws. */
    public static synchronized void init(Application app) {
        if (app == null || app == application) return;
        try {
            application = app;
            context = app.getApplicationContext();
            PanelSearchDiagnostics.install(app);
            PanelAccess.start();
            app.registerActivityLifecycleCallbacks(new Lifecycle());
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

    private static final class Lifecycle implements Application.ActivityLifecycleCallbacks {
        @Override public void onActivityResumed(Activity resumed) {
            activity = new WeakReference<Activity>(resumed);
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
