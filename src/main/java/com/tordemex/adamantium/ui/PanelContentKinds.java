/*
 * Tracks the content kind of catalog items. remember indexes non-channel rows by extra.native_id,
 * and known returns such a row only while PanelBridge.known still maps that row's id to the same
 * object, dropping stale entries. resolved picks a kind from the asset's class, an override or the
 * remembered row, and catalog tags each AssetList item of a VOD catalog through
 * PanelBridge.capture.
 */
package com.tordemex.adamantium.ui;

import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class PanelContentKinds {
    /**
     * Keyed by native_id; known reads and prunes it while holding the PanelBridge.class lock.
     */
    private static final Map<String, JSONObject> nativeRows = new HashMap<>();

    static boolean vod(String kind) {
        return "peliculas".equals(kind) || "series".equals(kind) || "anime".equals(kind);
    }

    /**
     * Rows without extra or of kind "canales" are skipped; a later row with the same native_id
     * replaces the earlier one.
     */
    static void remember(JSONObject row) {
        JSONObject meta = row.optJSONObject("extra");
        if (meta != null && !"canales".equals(row.optString("kind")))
            nativeRows.put(meta.optString("native_id"), row);
    }

    static JSONObject known(String id) {
        synchronized (PanelBridge.class) {
            JSONObject row = nativeRows.get(id);
            // Identity check: the entry is dropped once PanelBridge.known holds a different
            // object, or none, for that row's id.
            if (row != null && PanelBridge.known.get(row.optString("id")) != row) {
                nativeRows.remove(id);
                return null;
            }
            return row;
        }
    }

    /**
     * Channel objects are always "canales"; an override wins only when its kind is a VOD kind,
     * otherwise the remembered row decides, and an empty kind comes back when neither is known.
     */
    static String resolved(Object asset) {
        if (asset.getClass().getSimpleName().equals("Channel")) return "canales";
        JSONObject override = PanelBridge.findOverride(asset);
        if (override != null && vod(override.optString("kind"))) return override.optString("kind");
        JSONObject row = known(PanelBridge.first(asset, "contentId"));
        return row == null ? "" : row.optString("kind");
    }

    /**
     * Ignores non-VOD catalogs; each group's category is the title of its first categoryList
     * entry.
     */
    static void catalog(List groups, String catalogKind) {
        if (!vod(catalogKind)) return;
        for (Object group : groups) {
            Object values = PanelBridge.get(group, "contentList");
            if (!(values instanceof List)) continue;
            Object details = PanelBridge.get(group, "categoryList"); String category = "";
            if (details instanceof List && !((List) details).isEmpty())
                category = PanelBridge.string(((List) details).get(0), "title");
            for (Object item : (List) values) if (item != null) try {
                if (!item.getClass().getSimpleName().equals("AssetList")) continue;
                JSONObject row = known(PanelBridge.first(item, "contentId"));
                JSONObject meta = row == null ? null : row.optJSONObject("extra");
                // With catalogKind "series", a row whose extra has classification_version 18 and
                // native_section "anime" is tagged "anime"; with version 17 it stays "series".
                String kind = meta != null && meta.optInt("classification_version") >= 18
                    && "anime".equals(meta.optString("native_section")) ? "anime" : catalogKind;
                PanelBridge.capture(item, kind, category);
            } catch (Exception e) {
                Log.w("PanelContentKinds", "No se pudo registrar el tipo de contenido", e);
            }
        }
    }
}
