/*
 * Keeps a catalog snapshot built from a JSON document and uses it to decide whether a channel or
 * video object has been removed, then strips such objects from lists. accept parses the document
 * into three id sets held in one volatile Snapshot. removed, filter, guard and removedOverride
 * read that snapshot without locking, and all of them treat content as present until accept has
 * succeeded once. refreshLive and pruneDataLists reach into other objects' fields by reflection
 * and rewrite or replace their lists, silently giving up on any failure.
 */
package com.tordemex.adamantium.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PanelCatalogSync {
    public static final String SUPPORT = "support@panel.example";
    /**
     * Replaced whole by accept and never mutated, so a reader that copies it into a local sees one
     * consistent set of active, seen and hidden ids.
     */
    private static volatile Snapshot snapshot;

    /**
     * Returns false and keeps the previous snapshot if the revision is empty, either array is
     * missing, or any entry is malformed, so only a fully valid document takes effect.
     */
    public static synchronized boolean accept(JSONObject document) {
        if (document == null || document.optString("revision").length() == 0) return false;
        JSONArray added = document.optJSONArray("added");
        JSONArray overrides = document.optJSONArray("overrides");
        if (added == null || overrides == null) return false;
        Set<String> active = new HashSet<>();
        Set<String> seen = new HashSet<>();
        Set<String> hidden = new HashSet<>();
        Snapshot previous = snapshot;
        // seen accumulates across documents, so an id dropped from a later added list stays seen
        // but leaves active, which is what lets removed report it.
        if (previous != null) seen.addAll(previous.seen);
        for (int i = 0; i < added.length(); i++) {
            JSONObject item = added.optJSONObject(i);
            if (item == null || item.optString("id").length() == 0 || !kind(item.optString("kind")))
                return false;
            String id = item.optString("id");
            seen.add(id);
            // enabled defaults to 1, so an entry without the key counts as active and only a value
            // of 0 deactivates it.
            if (item.optInt("enabled", 1) != 0) active.add(id);
        }
        for (int i = 0; i < overrides.length(); i++) {
            JSONObject item = overrides.optJSONObject(i);
            if (item == null || !kind(item.optString("kind"))) return false;
            JSONObject extra = item.optJSONObject("extra");
            // Only disabled overrides with a non-empty native_id hide anything; enabled or
            // incomplete overrides are skipped rather than rejecting the document.
            if (extra == null || item.optInt("enabled", 1) != 0
                    || extra.optString("native_id").length() <= 0) continue;
            // Example: kind canales with native_id 42 adds live:42, while any other accepted kind
            // with the same id adds vod:42.
            String type = "canales".equals(item.optString("kind")) ? "live:" : "vod:";
            hidden.add(type + extra.optString("native_id"));
        }
        snapshot = new Snapshot(Collections.unmodifiableSet(active),
                Collections.unmodifiableSet(seen), Collections.unmodifiableSet(hidden));
        return true;
    }

    private static boolean kind(String value) {
        return "canales".equals(value) || "peliculas".equals(value)
                || "series".equals(value) || "anime".equals(value);
    }

    /**
     * Returns false when no snapshot exists, the content is null or no key is found.
     */
    public static boolean removed(Object content) {
        Snapshot current = snapshot;
        if (current == null || content == null) return false;
        String key = PanelBridge.first(content, "channelCode", "contentId");
        if (key.length() == 0) return false;
        // Remote items that are no longer active count as removed; otherwise check native overrides.
        boolean remote = key.startsWith("adm_") || current.seen.contains(key);
        if (remote && !current.active.contains(key)) return true;
        // Example: key adm_7 missing from active gives true; key 42 on a class named Channel that
        // was never seen gives true only if hidden holds live:42.
        String prefix = "Channel".equals(content.getClass().getSimpleName()) ? "live:" : "vod:";
        return current.hidden.contains(prefix + key);
    }

    /**
     * Returns an override object with enabled set to 0 for removed content, or null when the
     * content is still present.
     */
    public static JSONObject removedOverride(Object content) {
        if (!removed(content)) return null;
        try {
            return new JSONObject().put("enabled", 0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the same list instance when nothing was dropped, so callers detect a change by
     * identity; null input or a missing snapshot also returns the input.
     */
    public static List filter(List values) {
        if (values == null || snapshot == null) return values;
        ArrayList filtered = new ArrayList(values.size());
        for (Object value : values) if (!removed(value)) filtered.add(value);
        return filtered.size() == values.size() ? values : filtered;
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field value = type.getDeclaredField(name);
        value.setAccessible(true);
        return value;
    }

    /**
     * Follows the previously selected element into the filtered list if it survived, otherwise
     * clamps. Example: index 5 whose element was dropped, with 3 items left, gives 2; an empty
     * filtered list gives -1.
     */
    private static int preservedIndex(List<?> original, List<?> filtered, int index) {
        if (index < 0) return index;
        if (index < original.size()) {
            int position = filtered.indexOf(original.get(index));
            if (position >= 0) return position;
        }
        return Math.min(index, filtered.size() - 1);
    }

    // Prunes removed entries from the host app's live channel state via reflection.
    public static void refreshLive() {
        if (snapshot == null) return;
        try {
            Class<?> controller = Class.forName("app.favorite.LiveColumnManager");
            Object manager = controller.getField("INSTANCE").get(null);
            String[][] fields = {{"playList", "playIndex"}, {"browseList", "browseIndex"}};
            for (String[] names : fields) {
                Field list = field(controller, names[0]);
                Field position = field(controller, names[1]);
                List value = (List<?>) list.get(null);
                List<?> filtered = filter(value);
                // The same instance means nothing was removed, so neither the list nor its index
                // is touched.
                if (value == filtered) continue;
                int index = preservedIndex(value, filtered, position.getInt(null));
                // An ArrayList is rewritten in place so any other holder of that reference sees
                // the pruned contents; other list types are swapped for a copy.
                if (value instanceof ArrayList) {
                    value.clear();
                    value.addAll(filtered);
                } else {
                    list.set(null, new ArrayList(filtered));
                }
                // Written after the list so the index refers to the pruned contents.
                position.setInt(null, index);
            }
            Field selected = field(controller, "currentChannel");
            if (removed(selected.get(null))) selected.set(null, null);
            Map<?, ?> cache = (Map<?, ?>) field(controller, "columnChannels").get(null);
            // Keys are copied first because values are replaced while iterating.
            for (Object key : new ArrayList<>(cache.keySet())) {
                Object value = cache.get(key);
                if (value instanceof List) {
                    @SuppressWarnings("unchecked")
                    Map<Object, Object> mutable = (Map<Object, Object>) cache;
                    mutable.put(key, filter((List<?>) value));
                }
            }
            // Notified once after all lists are updated; a failure earlier aborts silently and may
            // leave some lists already pruned.
            controller.getMethod("notifyChannelsChanged").invoke(manager);
        } catch (Exception ignored) {
        }
    }

    /**
     * Finds getAdapter by name, so any view type exposing that method works.
     */
    public static void pruneAdapter(View view) {
        if (view == null || snapshot == null) return;
        try {
            Object adapter = view.getClass().getMethod("getAdapter").invoke(view);
            if (adapter == null) return;
            pruneDataLists(adapter);
        } catch (Exception ignored) {
        }
    }

    static void pruneDataLists(Object adapter) {
        if (adapter == null) return;
        try {
            // Walks the class hierarchy up to Object and filters every instance field whose type
            // is a List.
            for (Class<?> type = adapter.getClass(); type != null && type != Object.class;
                    type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers())
                            || !List.class.isAssignableFrom(field.getType())) continue;
                    field.setAccessible(true);
                    List value = (List<?>) field.get(adapter);
                    List<?> filtered = filter(value);
                    if (value == filtered) continue;
                    if (value instanceof ArrayList) {
                        value.clear();
                        value.addAll(filtered);
                    } else if (field.getType().isAssignableFrom(ArrayList.class)) {
                        field.set(adapter, new ArrayList(filtered));
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns true when the caller should block the content; the toast is posted to the main
     * looper so this works from any thread, and is skipped when no context is set.
     */
    public static boolean guard(Object content) {
        if (!removed(content)) return false;
        if (PanelBridge.context != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    Toast.makeText(PanelBridge.context,
                            "Este canal ya no está disponible. Soporte: " + SUPPORT,
                            Toast.LENGTH_LONG).show();
                }
            });
        }
        return true;
    }

    private static final class Snapshot {
        final Set<String> active;
        final Set<String> seen;
        final Set<String> hidden;

        Snapshot(Set<String> active, Set<String> seen, Set<String> hidden) {
            this.active = active;
            this.seen = seen;
            this.hidden = hidden;
        }
    }
}
