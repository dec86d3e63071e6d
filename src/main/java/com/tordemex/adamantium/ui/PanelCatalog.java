/*
 * Builds the rows a VOD adapter shows for a section by merging panel additions from
 * PanelBridge.additions with the host's native rows. Column codes are mapped to section names.
 * Eligible additions are converted to host DTOs and grouped by label. Carousel-flagged additions
 * are put at the front of the first native banner schedule, and native banner contents are
 * filtered. Results are cached per adapter until invalidate, changed or registerSections clears
 * them. The host's DTO and row classes are created by reflection.
 */
package com.tordemex.adamantium.ui;

import android.util.Log;
import android.view.View;

import java.lang.reflect.Constructor;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Distribuye los destacados manuales en filas nativas y las enlaza contra el
 * catálogo local.
 */
public final class PanelCatalog {
    /**
     * Maps a column code string to a section name; sectionFor falls back to classifying the code
     * itself when no mapping exists.
     */
    private static final Map<String, String> sections = new HashMap<>();
    /**
     * Weak keys let a collected adapter drop its entry; every use sits inside a synchronized
     * static method of this class.
     */
    private static final Map<Object, ArrayList> cache = new WeakHashMap<>();

    /**
     * NFD decomposition followed by stripping combining marks makes accented letters match plain
     * ones: " Películas " becomes "peliculas", and null becomes "".
     */
    static String normalized(String value) {
        return Normalizer.normalize(value == null ? "" : value, Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "").trim().toLowerCase(Locale.ROOT);
    }

    /**
     * The first match wins, so "Series de películas" yields "peliculas" because the movie check
     * runs first; "tv", "canales" and "live" only match as the whole title, and anything else
     * yields "".
     */
    static String section(String title) {
        String name = normalized(title);
        if (name.matches(".*(pelicul|movie|film).*")) return "peliculas";
        if (name.matches(".*(series|serie).*")) return "series";
        if (name.matches(".*(kids|infantil|crianca).*")) return "kids";
        if (name.matches(".*(explor|discover).*")) return "explorar";
        if (name.contains("anime")) return "anime";
        if (name.matches(".*(destacad|featured|recommend|recomend|free).*"))
            return "destacados";
        if (name.equals("tv") || name.equals("canales") || name.equals("live")) {
            return "canales";
        }
        return "";
    }

    public static synchronized void registerSections(List groups, List codes) {
        if (groups == null || codes == null) return;
        // Pairs are taken by index up to the shorter list; titles with no section leave any
        // earlier mapping for that code in place.
        for (int index = 0; index < Math.min(groups.size(), codes.size()); index++) {
            String name = section(PanelBridge.string(groups.get(index), "titleStr"));
            if (name.length() > 0) sections.put(String.valueOf(codes.get(index)), name);
        }
        // Cached rows depend on the section mapping, so they are all dropped.
        cache.clear();
    }

    static String sectionFor(String code) {
        String found = sections.get(code);
        return found == null ? section(code) : found;
    }

    public static synchronized void invalidate(Object adapter) { cache.remove(adapter); }

    public static synchronized void changed() { cache.clear(); }

    /**
     * The flag in extra wins; otherwise a whole word is matched in category and genre joined by a
     * comma, so category "Infantil" and genre "drama" give "infantil,drama", which matches.
     */
    static boolean kids(JSONObject item) {
        JSONObject extra = item.optJSONObject("extra");
        if (extra != null && extra.optBoolean("kids")) return true;
        String text = normalized(item.optString("category") + ","
                + item.optString("genre"));
        return text.matches(".*\\b(kids|infantil|infantiles|children|criancas)\\b.*");
    }

    /**
     * enabled defaults to 1 when absent, and kind must be peliculas, series or anime; a "series"
     * item whose extra.featured is true qualifies for both "series" and "destacados".
     */
    static boolean eligibleGeneral(JSONObject item, String section) {
        if (item == null || item.optInt("enabled", 1) == 0
                || "canales".equals(item.optString("kind"))) return false;
        String kind = item.optString("kind");
        if (!Arrays.asList("peliculas", "series", "anime").contains(kind)) return false;
        return section.equals(kind)
                || section.equals("destacados") && placement(item, "featured")
                || section.equals("explorar") && placement(item, "explore")
                || section.equals("kids") && kids(item);
    }

    static boolean placement(JSONObject item, String key) {
        JSONObject extra = item.optJSONObject("extra");
        return extra != null && extra.optBoolean(key, false);
    }

    static boolean featured(JSONObject item) {
        JSONObject extra = item.optJSONObject("extra");
        return extra != null && extra.optBoolean("carousel", false);
    }

    /**
     * Panel items, with ids starting "adm_", need an eligible panel row flagged for the carousel.
     * Native items must have type "1", must not be live or channel programs, must not be the
     * native_id of a panel "canales" row, and must have no disabled override.
     */
    static boolean bannerContent(Object item, String section) {
        if (PanelAdultCatalog.adultObject(item)) return false;
        String id = PanelBridge.first(item, "contentId", "channelCode");
        JSONObject data = panelRow(item);
        if (id.startsWith("adm_")) {
            return data != null && eligible(data, section) && featured(data);
        }
        if (!"1".equals(PanelBridge.string(item, "type"))) return false;
        String programType = normalized(PanelBridge.string(item, "programType"));
        if (programType.equals("live") || programType.equals("channel")) return false;
        synchronized (PanelBridge.class) {
            for (JSONObject row : PanelBridge.known.values()) {
                JSONObject extra = row.optJSONObject("extra");
                if ("canales".equals(row.optString("kind")) && extra != null
                        && id.equals(extra.optString("native_id"))) {
                    return false;
                }
            }
        }
        JSONObject override = PanelBridge.findOverride(item);
        return override == null || override.optInt("enabled", 1) != 0;
    }

    /**
     * A linear scan returning the first addition whose "id" equals the item's id, or null when
     * none matches.
     */
    static JSONObject panelRow(Object item) {
        String id = PanelBridge.first(item, "contentId", "channelCode");
        JSONArray additions = PanelBridge.additions;
        for (int index = 0; index < additions.length(); index++) {
            JSONObject value = additions.optJSONObject(index);
            if (value != null && id.equals(value.optString("id"))) return value;
        }
        return null;
    }

    /**
     * A bare simple name is qualified with the com.request.result package; a dotted name is used
     * as given.
     */
    static Object dto(JSONObject item, String simpleName) throws Exception {
        String name = simpleName.contains(".")
                ? simpleName : "com.request.result." + simpleName;
        return PanelBridge.nativeObject(item, name);
    }

    /**
     * The title fills name, alias and columnAlias; updateCount is the string "0" for container
     * types and the number 0 otherwise, and volumnCount is the episode count or 0.
     */
    static JSONObject data(JSONObject item, boolean containerType) throws Exception {
        JSONObject out = new JSONObject();
        String id = item.optString("id");
        String title = item.optString("title");
        PanelBridge.imageUrl(item, false);
        for (String key : new String[] { "name", "alias", "columnAlias" }) out.put(key, title);
        out.put("contentId", id);
        out.put("type", "1");
        out.put("contentType", "");
        out.put("programType", "1");
        out.put("restricted", "0");
        out.put("specialFlag", "0");
        out.put("url", "");
        out.put("description", item.optString("description"));
        out.put("viewPoint", item.optString("genre"));
        out.put("viewpoint", item.optString("genre"));
        out.put("tags", item.optString("genre"));
        out.put("director", item.optString("director"));
        out.put("actorDisplay", item.optString("cast_names"));
        out.put("duration", item.optString("duration"));
        out.put("remark", "");
        out.put("updateCount", containerType ? "0" : 0);
        out.put("volumnCount", item.optJSONArray("episodes") != null
                ? item.optJSONArray("episodes").length() : 0);
        out.put("posterList", PanelArtwork.posters(item));
        out.put("columnPosterList", new JSONArray());
        return out;
    }

    /**
     * Every row is built with -1 first, the template number, three lists and false; displayGeneral
     * uses banner types 1 to 3 with schedules as the first list, and template 6 for groups.
     */
    static Object row(int template, List first, List second, List third) throws Exception {
        Class<?> type = Class.forName("home.HomeVodExtra");
        Constructor<?> ctor = type.getConstructor(
                int.class, int.class, List.class, List.class, List.class, boolean.class);
        return ctor.newInstance(-1, template, first, second, third, false);
    }

    /**
     * Wraps the items under a single category header keyed by PanelCategoryData.key, with the
     * header as the second list and the items as the third.
     */
    static Object group(String section, String name, List items) throws Exception {
        Constructor<?> ctor = Class.forName("home.PersonCategoryItem").getConstructor(
                Integer.class, Integer.class, String.class, String.class, String.class, List.class);
        List groups = Collections.singletonList(ctor.newInstance(-1, -1, name,
                PanelCategoryData.key(section, name), name, new ArrayList<>()));
        return row(6, null, groups, items);
    }

    /**
     * Without a source the schedule is named "Destacados" with code "adm_carousel"; contentList
     * starts empty in the JSON and is then set to the given native items on the built DTO.
     */
    static Object recommendation(Object source, List items) throws Exception {
        JSONObject base = new JSONObject();
        base.put("scheduleName", source == null ? "Destacados"
                : PanelBridge.string(source, "scheduleName"));
        base.put("recommendCode", source == null ? "adm_carousel"
                : PanelBridge.string(source, "recommendCode"));
        base.put("changeSeconds", 8);
        base.put("contentList", new JSONArray());
        Object result = dto(base, "RecommendList");
        PanelBridge.set(result, "contentList", items);
        return result;
    }

    /**
     * A cache hit returns the same list instance each time, so every caller shares it.
     */
    public static synchronized ArrayList displayGeneral(Object adapter) {
        ArrayList cached = cache.get(adapter);
        if (cached != null) return cached;
        Object raw = PanelBridge.get(adapter, "items");
        ArrayList source = raw instanceof List ? new ArrayList((List) raw) : new ArrayList();
        // PanelContentKinds.catalog runs on a copy of the adapter's items, and the copy is what
        // gets returned and cached here.
        String section = sectionFor(PanelBridge.string(adapter, "columnCode"));
        PanelContentKinds.catalog(source, section);
        if (section.length() == 0 || section.equals("canales")) {
            cache.put(adapter, source);
            return source;
        }

        try {
            ArrayList out = new ArrayList();
            ArrayList remaining = new ArrayList();
            ArrayList featured = new ArrayList();
            LinkedHashMap lists = new LinkedHashMap();
            JSONArray data = PanelBridge.additions;
            // Labels keep the order of their first appearance, and a carousel-flagged item also
            // becomes a ContentList entry in featured, but only when its backdrop is non-empty.
            for (int index = 0; index < data.length(); index++) {
                JSONObject item = data.optJSONObject(index);
                if (!eligible(item, section)) continue;
                String name = PanelCategoryData.label(item);
                List values = (List) lists.get(name);
                if (values == null) lists.put(name, values = new ArrayList());
                Object content = dto(data(item, false), "AssetList");
                PanelBridge.set(content, "mShowName", item.optString("title"));
                PanelBridge.set(content, "mIconPosterUrl",
                        PanelBridge.imageUrl(item, false));
                values.add(content);
                if (featured(item) && PanelArtwork.backdrop(item).length() > 0) {
                    featured.add(dto(data(item, true), "ContentList"));
                }
            }

            // The featured entries are inserted once, at the front of the first schedule of the
            // first banner row, whether or not native items survive there.
            boolean added = false;
            for (Object bannerRow : source) {
                int type = 0;
                Object bannerType = PanelBridge.get(bannerRow, "itemType");
                if (bannerType instanceof Number) type = ((Number) bannerType).intValue();
                // Banner rows carry type 1 to 3 in field "itemType"; every other row is kept for the end.
                if (type < 1 || type > 3) {
                    remaining.add(bannerRow);
                    continue;
                }
                List banners = PanelBridge.get(bannerRow, "recommendList") instanceof List
                        ? (List) PanelBridge.get(bannerRow, "recommendList") : Collections.emptyList();
                ArrayList schedules = new ArrayList();
                boolean visible = false;
                // Panel contents ("adm_") are always dropped from native schedules here, because
                // the panel's own carousel entries come in through featured.
                for (Object banner : banners) {
                    ArrayList items = new ArrayList();
                    Object nativeItems = PanelBridge.get(banner, "contentList");
                    if (nativeItems instanceof List) {
                        for (Object item : (List) nativeItems) {
                            if (bannerContent(item, section)
                                    && !PanelBridge.first(item, "contentId").startsWith("adm_")) {
                                items.add(item);
                            }
                        }
                    }
                    if (!added) {
                        items.addAll(0, featured);
                        added = true;
                    }
                    visible |= !items.isEmpty();
                    schedules.add(recommendation(banner, items));
                }
                // A banner row is dropped when all of its schedules end up empty, for example once
                // featured has been used and every native item was filtered out.
                if (visible) out.add(row(type, schedules, null, null));
            }
            // When the source has no banner row, the featured items get a new type-1 row placed
            // first.
            if (!added && !featured.isEmpty()) {
                out.add(0, row(1, Collections.singletonList(
                        recommendation(null, featured)), null, null));
            }
            // Output order is banner rows, then one group row per label, then the remaining native
            // rows.
            for (Map.Entry entry : (Set<Map.Entry>) lists.entrySet()) {
                out.add(group(section, (String) entry.getKey(), (List) entry.getValue()));
            }
            out.addAll(remaining);
            cache.put(adapter, out);
            return out;
        } catch (Exception error) {
            Log.e("PanelCatalog", "No se pudo preparar el catálogo", error);
            return source;
        }
    }

    /**
     * Only VodProgramsAdapter adapters are refreshed. The view is made visible when display has rows, never
     * hidden, and errors are ignored.
     */
    public static void refreshView(View view) {
        if (view == null) return;
        try {
            Object adapter = view.getClass().getMethod("getAdapter").invoke(view);
            if (adapter == null || !adapter.getClass().getName().equals("app.vod.adapter.VodProgramsAdapter")) return;
            // The cache is dropped before notifying, so the redraw rebuilds the rows.
            invalidate(adapter);
            adapter.getClass().getMethod("notifyDataSetChanged").invoke(adapter);
            if (!display(adapter).isEmpty()) view.setVisibility(View.VISIBLE);
        } catch (Exception ignored) { }
    }

    /**
     * Delegates to PanelAdultCatalog; refreshView checks this result, not displayGeneral directly.
     */
    public static ArrayList display(Object adapter) { return PanelAdultCatalog.display(adapter); }

    /**
     * bannerContent and displayGeneral use PanelAdultCatalog's rule through this method rather
     * than calling eligibleGeneral.
     */
    static boolean eligible(JSONObject item, String section) { return PanelAdultCatalog.eligible(item, section); }
}
