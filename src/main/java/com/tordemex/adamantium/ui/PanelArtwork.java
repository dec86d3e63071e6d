/*
 * Derives artwork URLs from panel JSON items and turns them into the poster descriptor array that
 * host content objects carry, then loads images through the host's poster loader via reflection.
 * `poster` falls back to the logo URL and `backdrop` falls back to the poster. `posters()` fans
 * those two URLs out into typed entries.
 */
package com.tordemex.adamantium.ui;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Normaliza el arte que el panel oficial espera recibir. */
public final class PanelArtwork {
    /**
     * Reads `item[key]` first and falls back to `item.extra[key]` when that value is not accepted
     * by `PanelBridge.http`. For example, an empty `poster_url` with an http `extra.poster_url`
     * yields the extra value. Returns "" when neither is accepted or the item is null.
     */
    static String url(JSONObject item, String key) {
        if (item == null) return "";
        String value = item.optString(key, "").trim();
        if (!PanelBridge.http(value)) {
            JSONObject extra = item.optJSONObject("extra");
            value = extra == null ? "" : extra.optString(key, "").trim();
        }
        return PanelBridge.http(value) ? value : "";
    }

    static String poster(JSONObject item) {
        String value = url(item, "poster_url");
        return value.length() > 0 ? value : url(item, "logo_url");
    }

    static String backdrop(JSONObject item) {
        String value = url(item, "backdrop_url");
        return value.length() > 0 ? value : poster(item);
    }

    /**
     * Emits four poster entries (poster, icon, 1, 2) and two backdrop entries (banner,
     * background), each pair sharing one URL. Because the backdrop falls back to the poster, an
     * item with only `poster_url` gets six entries with the same URL. An item with no art yields
     * an empty array. The sizes are fixed labels, not measured from the image.
     */
    static JSONArray posters(JSONObject item) throws JSONException {
        JSONArray out = new JSONArray();
        String poster = poster(item);
        String backdrop = backdrop(item);
        String title = item.optString("title");
        for (String type : new String[] { "poster", "icon", "1", "2" }) {
            if (poster.length() > 0) {
                JSONObject entry = new JSONObject();
                entry.put("name", title);
                entry.put("fileType", type);
                entry.put("fileUrl", poster);
                entry.put("size", "360*540");
                out.put(entry);
            }
        }
        for (String type : new String[] { "banner", "background" }) {
            if (backdrop.length() > 0) {
                JSONObject entry = new JSONObject();
                entry.put("name", title);
                entry.put("fileType", type);
                entry.put("fileUrl", backdrop);
                entry.put("size", "1280*720");
                out.put(entry);
            }
        }
        return out;
    }

    /**
     * URLs not accepted by `PanelBridge.http` are skipped. Any reflection failure is logged and
     * the view keeps its current image.
     */
    static void load(Context context, ImageView target, String url) {
        if (!PanelBridge.http(url)) return;
        try {
            Class<?> type = Class.forName("app.analytics.PosterLoader");
            Object helper = type.getField("INSTANCE").get(null);
            type.getMethod("loadImage", String.class, ImageView.class, Context.class,
                            int.class, int.class)
                    .invoke(helper, url, target, context, 0, 0);
        } catch (Exception error) {
            Log.w("PanelArtwork", "No se pudo preparar la imagen", error);
        }
    }
}
