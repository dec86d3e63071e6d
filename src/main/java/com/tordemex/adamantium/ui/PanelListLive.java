/*
 * Adds live-channel favourites and channel opening to another app's screens, reaching that app's
 * objects by reflection through PanelBridge and PanelNativeUi. A row counts as a channel only when
 * PanelMyList has an entry for its code with kind "canales", and favourite state is then read from
 * PanelDetailPreferences. favorites builds the list of favourite rows and toggle flips one row in
 * a live adapter. open uses the home activity saved by resumed to switch to the TV page and start
 * playback. PanelBridge.context must be set before favourite state can be read.
 */
package com.tordemex.adamantium.ui;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

public final class PanelListLive {
    /**
     * Held weakly so a finished home activity can still be garbage-collected; get() returns null
     * until resumed records one.
     */
    private static WeakReference<Activity> home = new WeakReference<Activity>(null);

    /**
     * Only an activity with exactly that class name replaces the saved reference; resuming any
     * other activity leaves the previous one in place.
     */
    static void resumed(Activity a) {
        if (a.getClass().getName()
                .equals("com.main.ui.activity.HomeActivity")) {
            home = new WeakReference<Activity>(a);
        }
    }

    /**
     * False when PanelMyList has no entry for the code, so unknown codes are never treated as
     * channels.
     */
    static boolean channel(String code) {
        JSONObject m = PanelMyList.item(code);
        return m != null && "canales".equals(m.optString("kind"));
    }

    /**
     * Returns -1 for "not applicable" (no context or not a channel), otherwise 1 for favourite and
     * 0 for not favourite.
     */
    public static int favoriteState(String code) {
        if (PanelBridge.context == null || !channel(code)) return -1;
        return PanelDetailPreferences.favorite(PanelBridge.context, code) ? 1 : 0;
    }

    /**
     * Rows with state -1 are skipped, and a failed setFav on one row is swallowed so the remaining
     * rows are still updated.
     */
    public static void flags(List rows) {
        if (rows == null) return;
        int i = 0;
        while (i < rows.size()) {
            int state = favoriteState(PanelBridge.string(rows.get(i), "channelCode"));
            if (state >= 0) {
                try {
                    PanelNativeUi.call(rows.get(i), "setFav", new Class<?>[] {
                            boolean.class }, state == 1);
                } catch (Exception ignored) {
                }
            }
            i++;
        }
    }

    /**
     * Remote rows are kept unless known non-favourite (state != 0, so -1 rows stay), then local
     * favourites are appended, and the codes set drops duplicates. Example: remote A(1), B(0),
     * C(-1) and local A(1), D(1) give A, C, D.
     */
    public static List favorites(List rows) {
        List remote = PanelCatalogSync.filter(PanelAdultCatalog.general(rows));
        // Without a context no state can be read, so the filtered remote list is returned as is.
        if (PanelBridge.context == null) return remote;
        try {
            ArrayList result = new ArrayList();
            HashSet codes = new HashSet();
            if (remote != null) {
                int i = 0;
                while (i < remote.size()) {
                    String code = PanelBridge.string(remote.get(i), "channelCode");
                    if (favoriteState(code) != 0 && codes.add(code)) {
                        result.add(remote.get(i));
                    }
                    i++;
                }
            }
            List local = PanelBridge.merge(new ArrayList(), "canales", "");
            int i = 0;
            while (i < local.size()) {
                String code = PanelBridge.string(local.get(i), "channelCode");
                if (favoriteState(code) == 1 && codes.add(code)) {
                    result.add(local.get(i));
                }
                i++;
            }
            // Marks the combined rows so each shows its current favourite flag.
            flags(result);
            return result;
        } catch (Exception e) {
            Log.w("PanelListLive", "No se pudieron leer los canales favoritos", e);
            return remote;
        }
    }

    /**
     * False means the row could not be resolved or is not a channel; true means it was handled,
     * even when the guard blocks it or an update fails.
     */
    public static boolean toggle(Object activity, int position) {
        Object rows = PanelBridge.get(PanelBridge.get(activity, "channelAdapter"), "channels");
        if (!(rows instanceof List) || position < 0) return false;
        List data = (List) rows;
        if (position >= data.size()) return false;
        Object g = data.get(position);
        final String code = PanelBridge.string(g, "channelCode");
        JSONObject m = PanelMyList.item(code);
        if (m == null || !"canales".equals(m.optString("kind"))) return false;
        // When playback is not allowed, the row is reported as handled but left unchanged.
        if (!PanelAccess.guardPlayback()) return true;
        try {
            PanelDetailPreferences.favorite(PanelBridge.context, m);
            // State is read back by code after the change instead of being derived from the old
            // value.
            boolean active = PanelDetailPreferences.favorite(
                    PanelBridge.context, code);
            PanelNativeUi.call(g, "setFav", new Class<?>[] { boolean.class },
                    active);
            Object adapter = PanelBridge.get(activity, "channelAdapter");
            // When favoritesOnly is TRUE and the channel is no longer favourite, the row is removed and the
            // adapter gets a copy of the list. Otherwise only that position is updated.
            if (!active && Boolean.TRUE.equals(PanelBridge.get(activity, "favoritesOnly"))) {
                // This removes the row from the adapter's own list; a new ArrayList copy is then
                // handed to setChannels.
                data.remove(position);
                PanelNativeUi.call(adapter, "setChannels", new Class<?>[] { ArrayList.class },
                        new ArrayList(data));
            } else {
                PanelNativeUi.call(adapter, "setFavorite", new Class<?>[] { int.class,
                        boolean.class }, position,
                        active);
            }
        } catch (Exception e) {
            Log.e("PanelListLive", "No se pudo actualizar el canal favorito", e);
        }
        return true;
    }

    /**
     * Marks a channel as watched only when the recovered program came from
     * "adamantium-panel-direct" with buss "live"; any failure is ignored.
     */
    public static void ready(Object activity) {
        try {
            Object d = PanelNativeUi.call(PanelBridge.get(activity, "player"), "recoveryProgram");
            if ("adamantium-panel-direct".equals(PanelBridge.string(d, "from"))
                    && "live".equals(PanelBridge.string(d, "buss"))) {
                PanelMyList.watched(PanelBridge.context,
                        PanelBridge.string(d, "name"));
            }
        } catch (Exception ignored) {
        }
    }

    private static void event(Object value) throws Exception {
        // EventBus is looked up by class name, so this throws if that library is absent.
        Object bus = Class.forName("org.greenrobot.eventbus.EventBus").getMethod("getDefault").invoke(null);
        PanelNativeUi.call(bus, "post", new Class<?>[] { Object.class }, value);
    }

    /**
     * False lets the caller handle non-channel content; every channel request returns true,
     * including failures, which are reported by a toast.
     */
    public static boolean open(Object detail, Object info) {
        final String target = PanelBridge.string(info, "contentId");
        if (!channel(target)) return false;
        if (!PanelAccess.guardPlayback()) return true;
        final Activity a = home.get();
        try {
            if (a == null || a.isFinishing()) {
                throw new IllegalStateException(
                        "La pantalla principal no está disponible");
            }
            Object tabs = Class.forName("home.HomePages").getField("INSTANCE").get(null);
            String tv = (String) PanelNativeUi.call(tabs, "getTvPage");
            Object sections = PanelBridge.get(a, "pageNames");
            // -1 when pageNames is not a List or has no TV page, which aborts with an exception.
            int index = sections instanceof List ? ((List) sections).indexOf(tv) : -1;
            if (index < 0) throw new IllegalStateException("No se encontró la sección TV");
            Object pager = PanelNativeUi.view(a, "mViewPager");
            PanelNativeUi.call(pager, "setCurrentItem", new Class<?>[] { int.class,
                    boolean.class }, index, Boolean.FALSE);
            event(Class.forName("com.module.event.ClosePersonalEvent").newInstance());
            // Deferred to a later turn of the UI thread, so it runs after the page switch and the
            // close event above are posted.
            a.getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the activity may finish, or access may be revoked,
                    // before this runs.
                    if (a.isFinishing() || !PanelAccess.isAllowed()) {
                        return;
                    }
                    try {
                        List live = PanelBridge.merge(new ArrayList(), "canales", "");
                        int found = -1;
                        int i = 0;
                        // With no break, the last row matching the code wins.
                        while (i < live.size()) {
                            if (target.equals(PanelBridge.string(live.get(i), "channelCode"))) {
                                found = i;
                            }
                            i++;
                        }
                        // A code missing from the live list ends the call quietly, with no toast.
                        if (found < 0) return;
                        Object manager = Class.forName("app.favorite.LiveColumnManager").getField("INSTANCE").get(null);
                        // The column is reset before the channel list and index are set, and the
                        // start event is posted only after both.
                        PanelNativeUi.call(manager, "resetColumn");
                        PanelNativeUi.call(manager, "setCurrentChannels", new Class<?>[] { List.class }, live);
                        PanelNativeUi.call(manager, "setCurrentIndex", new Class<?>[] { int.class },
                                found);
                        event(Class.forName("com.module.event.ToStartPlayEvent")
                                .getConstructor(String.class).newInstance("HomeLive"));
                    } catch (Exception e) {
                        Log.e("PanelListLive", "No se pudo abrir el canal", e);
                        Toast.makeText(a,
                                "No se pudo abrir el canal. Inténtalo desde TV.",
                                Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception e) {
            Log.e("PanelListLive", "No se pudo abrir el canal", e);
            // Without an activity there is nothing to show a toast on, so the failure is only
            // logged.
            if (a != null) {
                Toast.makeText(a,
                        "No se pudo abrir el canal. Inténtalo desde TV.",
                        Toast.LENGTH_LONG).show();
            }
        }
        return true;
    }
}
