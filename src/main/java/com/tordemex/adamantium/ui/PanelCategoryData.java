/*
 * Builds and parses category keys made of a prefix, a section and a URL-encoded name, and turns
 * catalog JSON items into host AssetList objects. key and parse are inverses for the sections
 * parse accepts. parse first tries the PanelChannelFavorites and PanelContinue key formats. items
 * delegates to PanelAdultCatalog, while itemsLegacy filters PanelBridge.additions directly.
 */
package com.tordemex.adamantium.ui;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PanelCategoryData {
    static final String PREFIX = "adm_category:";

    /**
     * Items without a category get a kind-based default label; any kind other than peliculas or
     * series gets the anime label.
     */
    static String label(JSONObject item) {
        String value = item.optString("category").trim();
        if (value.length() > 0) return value;
        if ("peliculas".equals(item.optString("kind"))) return "Películas agregadas";
        if ("series".equals(item.optString("kind"))) return "Series agregadas";
        return "Anime agregado";
    }

    /**
     * URL-encoding keeps a colon in the name from splitting the key: section series with category
     * A:B gives the prefix followed by series:A%3AB.
     */
    static String key(String section, String category) {
        try {
            return PREFIX + section + ":" + URLEncoder.encode(category, "UTF-8");
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The split limit of 2 makes only the first colon separate section from name. Returns null for
     * a wrong prefix, an unknown section, or an empty or undecodable name.
     */
    static String[] parse(String key) {
        String[] values = PanelChannelFavorites.parse(key);
        if (values != null) return values;
        values = PanelContinue.parse(key);
        if (values != null) return values;
        try {
            if (key == null || !key.startsWith(PREFIX)) return null;
            String[] parts = key.substring(PREFIX.length()).split(":", 2);
            List<String> sections = Arrays.asList("peliculas", "series", "anime",
                    "kids", "destacados", "explorar", "adultos");
            if (parts.length != 2 || !sections.contains(parts[0])) return null;
            String category = URLDecoder.decode(parts[1], "UTF-8");
            if (category.length() == 0) return null;
            return new String[]{parts[0], category};
        } catch (Exception ignored) {
            return null;
        }
    }

    static boolean isKey(String key) {
        return parse(key) != null;
    }

    static ArrayList<JSONObject> items(String key, String query) {
        return PanelAdultCatalog.categoryItems(key, query);
    }

    /**
     * Keeps additions that are eligible for the section and whose label equals the category name,
     * dropping empty or repeated ids. When a query is given, it also drops items whose normalized
     * title lacks the normalized query.
     */
    static ArrayList<JSONObject> itemsLegacy(String key, String query) {
        ArrayList<JSONObject> result = new ArrayList<>();
        String[] parts = parse(key);
        if (parts == null) return result;
        Set<String> seen = new HashSet<>();
        String normalizedQuery = PanelCatalog.normalized(query);
        JSONArray additions = PanelBridge.additions;
        for (int i = 0; i < additions.length(); i++) {
            JSONObject item = additions.optJSONObject(i);
            if (!PanelCatalog.eligible(item, parts[0])
                    || !parts[1].equals(label(item))) continue;
            String id = item.optString("id");
            if (id.length() == 0 || !seen.add(id)) continue;
            if (normalizedQuery.length() > 0
                    && !PanelCatalog.normalized(item.optString("title"))
                    .contains(normalizedQuery)) continue;
            result.add(item);
        }
        return result;
    }

    /**
     * Each item becomes an AssetList object with its show name and poster set from the item. Any
     * reflective failure propagates to the caller.
     */
    static ArrayList assets(List<JSONObject> items) throws Exception {
        ArrayList assets = new ArrayList();
        for (JSONObject item : items) {
            Object asset = PanelCatalog.dto(PanelCatalog.data(item, false), "AssetList");
            PanelBridge.set(asset, "mShowName", item.optString("title"));
            PanelBridge.set(asset, "mIconPosterUrl", PanelArtwork.poster(item));
            assets.add(asset);
        }
        return assets;
    }
}
