package com.tordemex.adamantium.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import config.DeviceInfo;

/**
 * The panel's login gate: the session token and account (kept across restarts) and the lease the
 * server grants, which alone allows access.
 */
public final class PanelAccess {
    /** Told on the main thread; message is Spanish text when access is refused. */
    public interface Callback {
        void done(boolean allowed, String message);
    }

    private static final SessionLease lease = new SessionLease();
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final long KEEP_ALIVE_MS = 10000L, FRESH_MARGIN_MS = 20000L;
    /** A refusal with one of these codes means the stored token is of no further use. */
    private static final String[] DEAD_TOKEN = {"invalid_session", "session_required", "device_revoked"};
    private static final String OFFLINE = "No se pudo conectar con el servidor. Revisa tu conexión e inténtalo de nuevo.";
    private static final String NOT_GRANTED = "No se pudo validar tu sesión. Inténtalo de nuevo.";
    private static volatile int failures;
    private static volatile long retryAt;
    private static volatile boolean verifying;

    /** Re-verifies while in the foreground before the lease stops being fresh. */
    private static final Runnable keepAlive = new Runnable() {
        @Override public void run() {
            long now = SystemClock.elapsedRealtime();
            if (hasToken() && !verifying && PanelBridge.activity.get() != null
                    && lease.valid(now) && !lease.fresh(now + FRESH_MARGIN_MS)) {
                verify(null);
            }
            main.postDelayed(this, KEEP_ALIVE_MS);
        }
    };

    private PanelAccess() {}

    /** A new process: no lease yet, no backoff, and the keep-alive running. */
    static void start() {
        lease.clear();
        failures = 0;
        retryAt = 0;
        main.removeCallbacks(keepAlive);
        main.postDelayed(keepAlive, KEEP_ALIVE_MS);
    }

    private static SharedPreferences prefs() {
        return PanelBridge.context.getSharedPreferences("adamantium_access", Context.MODE_PRIVATE);
    }

    public static boolean hasToken() {
        return PanelBridge.context != null && !prefs().getString("token", "").isEmpty();
    }

    /** True once the backoff after a failed check has passed (2, 4, 8 … 30 s). */
    public static boolean retryDue() {
        return SystemClock.elapsedRealtime() >= retryAt;
    }

    public static boolean isAllowed() {
        return lease.valid(SystemClock.elapsedRealtime());
    }

    /** The last signed-in user; kept after logout. */
    public static String username() {
        return PanelBridge.context == null ? "" : prefs().getString("username", "");
    }

    /** A copy of the account the server last sent; never null. */
    public static JSONObject account() {
        try {
            return new JSONObject(PanelBridge.context == null ? "{}" : prefs().getString("account", "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** The headers every panel request carries. */
    static Map<String, String> headers() {
        Map<String, String> headers = new HashMap<String, String>();
        Context context = PanelBridge.context;
        if (context == null) return headers;
        String token = prefs().getString("token", "");
        if (!token.isEmpty()) headers.put("X-Session-Token", token);
        headers.put("X-Device-Id", DeviceInfo.INSTANCE.getDeviceId());
        try {
            headers.put("X-App-Version", context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception ignored) {
        }
        return headers;
    }

    /** A refusal code from the server. */
    static void refused(String code) {
        PanelSearchDiagnostics.authCode(code);
        if (Arrays.asList(DEAD_TOKEN).contains(code) && PanelBridge.context != null) {
            prefs().edit().remove("token").apply();
            lease.clear();
        }
    }

    public static void login(final String user, final String password, final Callback callback) {
        PanelBridge.worker.execute(new Runnable() {
            @Override public void run() {
                try {
                    JSONObject body = new JSONObject().put("username", user).put("password", password)
                            .put("device_id", DeviceInfo.INSTANCE.getDeviceId());
                    session("login", body, user, callback);
                } catch (JSONException e) {
                    deliver(callback, false, NOT_GRANTED);
                }
            }
        });
    }

    public static void verify(final Callback callback) {
        if (!hasToken()) {
            deliver(callback, false, "Inicia sesión para continuar.");
            return;
        }
        verifying = true;
        PanelBridge.worker.execute(new Runnable() {
            @Override public void run() {
                try {
                    session("verify", new JSONObject(), username(), callback);
                } finally {
                    verifying = false;
                }
            }
        });
    }

    /** Runs on the worker: asks the server and keeps what it grants. */
    private static void session(String action, JSONObject body, String user, Callback callback) {
        long sentAt = SystemClock.elapsedRealtime();
        JSONObject reply;
        try {
            reply = PanelBridge.request(action, body, null);
        } catch (PanelBridge.Refused e) {
            // The server refused access, so the lease ends now; a lost connection keeps it.
            keep(e.reply, user);
            lease.clear();
            failed();
            deliver(callback, false, e.getMessage());
            return;
        } catch (Exception e) {
            failed();
            deliver(callback, false, OFFLINE);
            return;
        }
        keep(reply, user);
        JSONObject granted = reply.optJSONObject("lease");
        boolean allowed = granted != null && lease.grant(sentAt, SystemClock.elapsedRealtime(),
                granted.optLong("issued_at"), granted.optLong("expires_at"), granted.optInt("fresh_for"));
        if (allowed) {
            failures = 0;
            retryAt = 0;
            if (action.equals("login") || !PanelBridge.loaded()) PanelBridge.refresh();
        } else {
            failed();
        }
        deliver(callback, allowed, allowed ? "" : NOT_GRANTED);
    }

    /** Stores the token and account a reply carries, refused or not. */
    private static void keep(JSONObject reply, String user) {
        SharedPreferences.Editor edit = prefs().edit();
        String token = reply.optString("token");
        if (!token.isEmpty()) edit.putString("token", token).putString("username", user);
        JSONObject account = reply.optJSONObject("account");
        if (account != null) edit.putString("account", account.toString());
        edit.apply();
    }

    private static void failed() {
        failures++;
        retryAt = SystemClock.elapsedRealtime() + Math.min(30000L, 2000L << Math.min(failures - 1, 4));
    }

    private static void deliver(final Callback callback, final boolean allowed, final String message) {
        if (callback == null) return;
        main.post(new Runnable() {
            @Override public void run() { callback.done(allowed, message); }
        });
    }

    /**
     * True when playback may start: a fresh lease, or a valid one that is re-verified meanwhile.
     * Otherwise the login screen opens and false is returned.
     */
    public static boolean guardPlayback() {
        long now = SystemClock.elapsedRealtime();
        if (lease.fresh(now)) return true;
        if (lease.valid(now)) {
            if (!verifying) verify(null);
            return true;
        }
        Activity current = PanelBridge.activity.get();
        Context context = current != null ? current : PanelBridge.context;
        if (context != null) {
            Intent intent = new Intent(context, PanelLoginActivity.class)
                    .putExtra("message", "Tu sesión necesita validarse de nuevo para reproducir.");
            if (current == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        PanelSearchDiagnostics.loginTransition();
        return false;
    }

    /** Ends the session here and on the server, then shows the login screen. */
    public static void logout(Activity activity) {
        final Map<String, String> session = headers();
        prefs().edit().remove("token").remove("account").apply();
        lease.clear();
        PanelAdultUi.lock();
        PanelBridge.worker.execute(new Runnable() {
            @Override public void run() {
                try {
                    PanelBridge.request("logout", new JSONObject(), session);
                } catch (Exception ignored) {
                }
            }
        });
        activity.startActivity(new Intent(activity, PanelLoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        activity.finish();
    }
}
