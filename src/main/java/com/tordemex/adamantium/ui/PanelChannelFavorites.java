/*
 * Keeps a per-channel favorite flag in preferences and builds a favorites category screen from it.
 * Channel lists get long-press and Menu/Bookmark handlers that flip the flag through toggle(),
 * while rows() turns flagged channels from the cache into JSON rows for the screen that open()
 * starts with KEY as its category. In that screen, bind() wires removal onto each item, and
 * decorate() sets the empty text and search hint. Pressing a favorite row does not play it there:
 * play() records the channel code and current user, finishes the screen, and resumed() starts
 * playback later only if the user still matches.
 */
package com.tordemex.adamantium.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.WeakHashMap;

import org.json.JSONObject;

public final class PanelChannelFavorites {
    /**
     * Sent as the "category" intent extra by open() and matched by parse() and section(), so all
     * three must agree.
     */
    static final String KEY = "adm_category:canales_favoritos:Canales+favoritos";
    static final String PREFIX = "favorite_channel:";
    static final String STORE = "channel_favorite:";
    /**
     * Set by play() and consumed by resumed(); an empty string means no playback is pending.
     */
    private static String pending = "";
    private static String pendingUser = "";
    /**
     * Used as a set of lists that already have handlers, with weak keys so a destroyed list is not
     * held in memory.
     */
    private static final WeakHashMap<ListView, Boolean> attached = new WeakHashMap<>();

    /**
     * Returns the id and label pair only for this category and null for any other, including null.
     */
    public static String[] parse(String category) {
        return KEY.equals(category) ? new String[]{"canales_favoritos", "Canales favoritos"} : null;
    }

    /**
     * True only when the hosting activity's intent carries KEY as its category, which is how the
     * row and screen hooks below know they are in the favorites section.
     */
    static boolean section(Context c) {
        Activity activity = PanelHomePolish.activity(c);
        return activity != null && activity.getIntent() != null
            && KEY.equals(activity.getIntent().getStringExtra("category"));
    }

    static boolean saved(Context c, String code) {
        // An empty code is never looked up, so a channel without a code never counts as saved.
        return !code.isEmpty() && PanelDetailPreferences.prefs(c).getBoolean(STORE + code, false);
    }

    static boolean eligible(Object channel) {
        return channel != null && !PanelBridge.first(channel, "channelCode").isEmpty()
            && !PanelAdultCatalog.adultObject(channel) && !PanelCatalogSync.removed(channel);
    }

    public static ArrayList<JSONObject> rows(String filter) {
        ArrayList<JSONObject> rows = new ArrayList<>();
        Context c = PanelBridge.context;
        if (c == null) return rows;
        // Both the filter and each name are normalized before the substring test, so matching
        // follows that function's rules.
        String query = PanelCatalog.normalized(filter);
        HashSet<String> done = new HashSet<>();

        for (Object channel : PanelAdultCatalog.cachedChannels(false)) {
            String code = PanelBridge.first(channel, "channelCode");
            // The done set keeps a channel code listed once even if the cache holds it several
            // times.
            if (eligible(channel) && saved(c, code) && done.add(code)) {
                String name = PanelHomePolish.channelName(channel, PanelBridge.first(channel, "name", "showChannelName"));
                if (!query.isEmpty() && !PanelCatalog.normalized(name).contains(query)) continue;
                try {
                    String logo = PanelBridge.poster(channel);
                    // The id carries PREFIX, so code "12" becomes "favorite_channel:12"; play()
                    // and bind() rely on that prefix to recognize these rows.
                    rows.add(new JSONObject().put("id", PREFIX + code).put("kind", "canales")
                        .put("title", name).put("logo_url", logo).put("poster_url", logo).put("enabled", 1));
                } catch (Exception ignored) {}
            }
        }
        return rows;
    }

    static boolean toggle(Context c, Object channel) {
        // Returning false for ineligible channels lets the long-press listener leave the event
        // unconsumed.
        if (!eligible(channel)) return false;
        String code = PanelBridge.first(channel, "channelCode");
        boolean enabled = !saved(c, code);
        // Writes the flipped value, so calling twice restores the original state.
        PanelDetailPreferences.prefs(c).edit().putBoolean(STORE + code, enabled).apply();
        Toast.makeText(c, enabled ? "Canal añadido a favoritos" : "Canal eliminado de favoritos", Toast.LENGTH_SHORT).show();
        return true;
    }

    public static void attach(final Activity activity) {
        int id = activity.getResources().getIdentifier("mLvChannelList", "id", activity.getPackageName());
        View view = activity.findViewById(id);
        // Returns quietly when no list view with that name exists in this layout.
        if (!(view instanceof ListView)) return;
        final ListView list = (ListView) view;
        // Guards against stacking duplicate listeners when attach() runs again for the same list.
        if (attached.containsKey(list)) return;
        attached.put(list, true);
        list.setLongClickable(true);
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return toggle(list.getContext(), parent.getItemAtPosition(position));
            }
        });
        list.setContentDescription("Canales. Mantén pulsado un canal o usa Menú en el control para añadirlo o quitarlo de favoritos.");
    }

    /**
     * The Menu or Bookmark key is consumed on both down and up so the list does not act on it, but
     * the toggle happens only on ACTION_UP. That way one press toggles once.
     */
    public static boolean key(View view, int key, KeyEvent event) {
        if (key != KeyEvent.KEYCODE_MENU && key != KeyEvent.KEYCODE_BOOKMARK) return false;
        // In live mode the key is not consumed and reaches other handlers.
        if (!(view instanceof ListView) || PanelAdultUi.liveMode()) return false;
        if (event.getAction() == KeyEvent.ACTION_UP) {
            Object channel = ((ListView) view).getSelectedItem();
            if (channel != null) toggle(view.getContext(), channel);
        }
        return true;
    }

    public static void open(View source) {
        Activity activity = source == null ? null : PanelHomePolish.activity(source.getContext());
        if (activity == null || !PanelAccess.guardPlayback()) return;
        PanelAdultUi.leaveForFavorites(activity);
        Intent intent = new Intent();
        intent.setClassName(activity, "com.tordemex.adamantium.ui.PanelCategoryActivity");
        intent.putExtra("category", KEY);
        activity.startActivity(intent);
    }

    public static boolean play(View source, Object asset) {
        String id = PanelBridge.first(asset, "contentId");
        // Returns false for rows that are not favorites or are outside the section, so other
        // handlers can play them; once recognized, the click is claimed even if playback is
        // blocked.
        if (!id.startsWith(PREFIX) || source == null || !section(source.getContext())) return false;
        Activity activity = PanelHomePolish.activity(source.getContext());
        if (activity != null && PanelAccess.guardPlayback()) {
            // Keeps only the channel code, for example "12" from "favorite_channel:12".
            pending = id.substring(PREFIX.length());
            pendingUser = PanelAccess.username();
            activity.finish();
        }
        return true;
    }

    static void resumed(Activity activity) {
        String id = pending;
        if (id.isEmpty()) return;
        // Cleared before the user check, so a request from another user is dropped instead of
        // waiting for a later resume.
        pending = "";
        if (!pendingUser.equals(PanelAccess.username())) return;
        PanelAdultUi.playGeneralChannel(activity, id);
    }

    public static void bind(final View view, Object asset) {
        if (!section(view.getContext())) return;
        String id = PanelBridge.first(asset, "contentId");
        if (!id.startsWith(PREFIX)) return;
        final String code = id.substring(PREFIX.length());
        view.setContentDescription(PanelBridge.first(asset, "mShowName", "name")
            + ". Mantén pulsado o usa Menú para quitar de favoritos.");
        final Runnable remove = new Runnable() {
            @Override public void run() {
                Activity activity = PanelHomePolish.activity(view.getContext());
                // Removing the key is equivalent to false, since saved() defaults a missing key to
                // false.
                PanelDetailPreferences.prefs(view.getContext()).edit().remove(STORE + code).apply();
                Toast.makeText(view.getContext(), "Canal eliminado de favoritos", Toast.LENGTH_SHORT).show();
                if (activity != null) try {
                    Object grid = PanelBridge.get(activity, "grid");
                    // The selection is read before refresh and restored one step back, clamped at
                    // zero: removing position 3 selects 2, and removing position 0 stays at 0.
                    int index = ((Number) grid.getClass().getMethod("getSelectedPosition").invoke(grid)).intValue();
                    Method refresh = activity.getClass().getDeclaredMethod("refresh");
                    refresh.setAccessible(true);
                    refresh.invoke(activity);
                    grid.getClass().getMethod("setSelectedPosition", int.class)
                        .invoke(grid, Math.max(0, index - 1));
                } catch (Exception ignored) {}
            }
        };
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View unused) { remove.run(); return true; }
        });
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override public boolean onKey(View unused, int key, KeyEvent event) {
                if (key != KeyEvent.KEYCODE_MENU && key != KeyEvent.KEYCODE_BOOKMARK) return false;
                // Both down and up are consumed but removal runs only on up, so one press removes
                // once.
                if (event.getAction() == KeyEvent.ACTION_UP) remove.run();
                return true;
            }
        });
    }

    public static void decorate(Activity activity) {
        if (!section(activity)) return;
        Object empty = PanelBridge.get(activity, "empty");
        Object query = PanelBridge.get(activity, "query");
        // Without a search query the text explains how to add favorites; with one it reports that
        // no name matched.
        if (empty instanceof TextView)
            ((TextView) empty).setText(query == null || String.valueOf(query).isEmpty()
                ? "Mantén pulsado un canal de Inicio, o usa Menú en el control, para añadirlo a favoritos."
                : "No hay canales favoritos con ese nombre.");
        hint(activity.getWindow().getDecorView());
    }

    /**
     * Walks the whole view tree depth-first, so every text field under the root gets the hint.
     */
    private static void hint(View root) {
        if (root instanceof EditText) ((EditText) root).setHint("Buscar canal favorito");
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) hint(group.getChildAt(i));
        }
    }
}
