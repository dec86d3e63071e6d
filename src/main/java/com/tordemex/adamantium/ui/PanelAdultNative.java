/*
 * Runs a background refresh of the adult live column through the host app's own channel presenter,
 * reached by reflection, and filters the host's live-data results for that column. capture
 * snapshots each result's channel list into an identity map. response takes that snapshot back
 * out, drops entries whose channelCode starts with "adm_", and writes the rest into the result's
 * payload. ensure and complete form a self-rescheduling loop on the main Handler: ensure starts at
 * most one request, guarded by inFlight and requestToken, and complete schedules the next run five
 * minutes later on success or after a growing backoff on failure.
 */
package com.tordemex.adamantium.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/** Carga el canal adulto oficial en segundo plano. */
public final class PanelAdultNative {
    static final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Keyed by identity, so separate result objects never share a snapshot; every access locks on
     * the map itself.
     */
    private static final Map<Object, List> rawResponses = new IdentityHashMap<>();
    private static Object transport;
    private static Object callback;
    /**
     * Incremented for each request, so callbacks and timeouts carrying an older value are ignored
     * by complete.
     */
    private static int requestToken;
    private static boolean inFlight;
    /**
     * An elapsedRealtime deadline in milliseconds; ensure starts no request before it, and 0 means
     * fetch at once.
     */
    private static long nextFetch;
    private static int failures;
    /**
     * The adult column id last handled, -1 until one is seen; a change resets the backoff state.
     */
    private static int column = -1;

    /**
     * Reads the static field "INSTANCE" of the named class and throws if the class or field is absent.
     */
    private static Object singleton(String name) throws Exception {
        return Class.forName(name).getField("INSTANCE").get(null);
    }

    /**
     * Looks up a public method by its exact parameter types on the runtime class, and lets
     * reflection exceptions propagate.
     */
    private static Object call(Object target, String name, Class[] signature, Object... values)
            throws Exception {
        return target.getClass().getMethod(name, signature).invoke(target, values);
    }

    /**
     * Returns -1 when any reflective step throws or the column's id is not a Number, and every
     * caller treats a negative value as no column.
     */
    static int adultColumn() {
        try {
            Object base = call(singleton("app.favorite.LiveColumnManager"), "getChildColumn", new Class[0]);
            Object value = PanelBridge.get(base, "id");
            return value instanceof Number ? ((Number) value).intValue() : -1;
        } catch (Exception ignored) {
            return -1;
        }
    }

    public static void capture(Object result) {
        if (result == null || !"com.request.result.GetLiveDataResult".equals(result
                .getClass().getName())) return;
        Object data = PanelBridge.get(result, "data");
        Object list = PanelBridge.get(data, "channelList");
        if (!(list instanceof List)) return;
        List copy = new ArrayList((List) list);
        synchronized (rawResponses) {
            // Only the first capture of a given result reaches rememberNative, because a repeat
            // returns here inside the lock.
            if (rawResponses.containsKey(result)) return;
            // At 8 entries the whole map is cleared rather than one entry evicted, so response may
            // find no snapshot and then reads the live list instead.
            if (rawResponses.size() >= 8) rawResponses.clear();
            rawResponses.put(result, copy);
        }
        PanelAdultCatalog.rememberNative(copy, true);
    }

    public static void response(Object result, int token) {
        List raw;
        synchronized (rawResponses) {
            // The snapshot is removed before the checks below, so it is used at most once even
            // when the result is rejected.
            raw = rawResponses.remove(result);
        }
        // The token must equal the current adult column id; with token 12 while the column is now
        // 15, the payload is left untouched.
        if (token != adultColumn() || token < 0 || result == null) return;
        String code = PanelBridge.string(result, "returnCode");
        if (!"0".equals(code) && !"200".equals(code)) return;
        Object payload = PanelBridge.get(result, "data");
        if (raw == null) {
            Object list = PanelBridge.get(payload, "channelList");
            if (list instanceof List) raw = new ArrayList<>((List) list);
        }
        if (raw == null) return;

        // With channel codes "adm_1" and "news", only "news" is kept, and that list replaces
        // channelList in the payload.
        List fallback = new ArrayList();
        for (Object item : raw) {
            if (!PanelBridge.first(item, "channelCode").startsWith("adm_")) fallback.add(item);
        }
        PanelAdultCatalog.rememberAdultCategory(fallback);
        PanelBridge.set(payload, "channelList", fallback);
    }

    /**
     * Removing before posting keeps at most one pending run of retry.
     */
    public static void columnAvailable() {
        main.removeCallbacks(retry);
        main.post(retry);
    }

    /**
     * One shared Runnable, so each removeCallbacks(retry) cancels every pending schedule of the
     * loop.
     */
    private static final Runnable retry = PanelAdultNative::ensure;

    public static void start() {
        main.removeCallbacks(retry);
        main.post(retry);
    }

    public static void stop() {
        main.removeCallbacks(retry);
    }

    /**
     * Seeds the catalog from the channels the column manager already holds; an empty or non-list
     * value is ignored and errors are swallowed.
     */
    static void cached(int token) {
        try {
            Object value = call(singleton("app.favorite.LiveColumnManager"), "getColumnChannels",
                    new Class[] { int.class }, token);
            if (value instanceof List && !((List) value).isEmpty()) {
                PanelAdultCatalog.rememberAdultCategory((List) value);
            }
        } catch (Exception ignored) { }
    }

    static void ensure() {
        // Returns without rescheduling, so the loop halts until start or columnAvailable posts it
        // again.
        if (!PanelAdultUi.liveMode() || !PanelAdultUi.unlocked()) return;
        int token = adultColumn();
        if (token < 0) {
            main.removeCallbacks(retry);
            main.postDelayed(retry, 1000);
            return;
        }
        if (inFlight) return;
        // Switching to another column clears the backoff and fetches immediately.
        if (column != token) {
            column = token;
            nextFetch = 0;
            failures = 0;
            cached(token);
        }
        // With nextFetch at 10000 and now at 7500, the loop is reposted in 2500 ms.
        long wait = nextFetch - SystemClock.elapsedRealtime();
        if (wait > 0) {
            main.removeCallbacks(retry);
            main.postDelayed(retry, wait);
            return;
        }

        inFlight = true;
        // Captured by the callbacks and the timeout so each can tell whether it still belongs to
        // the newest request.
        final int current = ++requestToken;
        try {
            Class<?> listener = Class.forName("view.LiveChannelView");
            // The proxy answers the Object methods by identity; only the two data callbacks end
            // the request, both handled on the main thread.
            callback = Proxy.newProxyInstance(listener.getClassLoader(),
                    new Class[] { listener }, (proxy, method, args) -> {
                String name = method.getName();
                if (name.equals("hashCode"))
                    return System.identityHashCode(proxy);
                if (name.equals("equals"))
                    return args != null && proxy == args[0];
                if (name.equals("toString"))
                    return "AdultLiveCallback";
                if (name.equals("onLiveDataLoaded"))
                    main.post(() -> complete(current, true));
                else if (name.equals("onLiveDataError"))
                    main.post(() -> complete(current, false));
                return null;
            });
            Class<?> viewModel = Class.forName("app.portal.LiveChannelPresenter");
            // The presenter and callback stay referenced in static fields while the request runs;
            // complete clears them.
            transport = viewModel.getConstructor(listener).newInstance(callback);
            call(transport, "loadChannels", new Class[] { int.class, String.class, boolean.class },
                    token, "", false);

            // The timeout is never cancelled, but once the request has completed or a newer one
            // has started its check makes it a no-op.
            Runnable timeout = new Runnable() {
                public void run() {
                    if (inFlight && current == requestToken) complete(current, false);
                }
            };
            main.postDelayed(timeout, 30000);
        } catch (Exception ignored) {
            // Any reflective failure counts as a failed request and feeds the backoff.
            complete(current, false);
        }
    }

    static void complete(int token, boolean success) {
        // Stale tokens and repeat callbacks do nothing, so only the first outcome of the newest
        // request counts.
        if (token != requestToken || !inFlight) return;
        inFlight = false;
        transport = null;
        callback = null;
        if (success) {
            failures = 0;
            nextFetch = SystemClock.elapsedRealtime() + 300000;
            PanelAdultUi.nativeChannelsChanged();
        } else {
            // Failures cap at 5 and the delay is 1000 × 2^failures ms capped at 30000: 2 s, 4 s, 8
            // s, 16 s, then 30 s.
            failures = Math.min(failures + 1, 5);
            nextFetch = SystemClock.elapsedRealtime()
                    + Math.min(30000L, 1000L * (1 << failures));
        }
        if (PanelAdultUi.liveMode() && PanelAdultUi.unlocked()) {
            main.removeCallbacks(retry);
            // The delay is kept at 1 ms or more even when the deadline has already passed.
            main.postDelayed(retry, Math.max(1,
                    nextFetch - SystemClock.elapsedRealtime()));
        }
    }
}
