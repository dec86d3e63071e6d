/*
 * Finds panel catalog rows whose normalized title or original title contains every query word.
 * Results are ranked by exact match, then prefix, then the rest, and by title and id within a
 * rank. Entries are built from enabled "peliculas" and "series" rows with unique, non-empty ids,
 * and cached until a different array object is passed. find is synchronized, so one search uses
 * the cache at a time, and the Cancelled callback lets it stop early with an empty list.
 */
package com.tordemex.adamantium.ui;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class PanelSearchIndex {
    interface Cancelled { boolean get(); }

    private static final class Entry {
        final JSONObject row; final String id; final String title; final String alias;
        /**
         * Title and alias are joined by a space, so each query word may match either one.
         */
        final String haystack;
        Entry(JSONObject row) {
            this.row = row;
            id = row.optString("id");
            title = normalize(row.optString("title"));
            JSONObject extra = row.optJSONObject("extra");
            alias = normalize(extra == null ? "" : extra.optString("original_title"));
            haystack = title + ' ' + alias;
        }
        /**
         * Ranks against the whole normalized query: "matrix" ranks 0 for title "matrix", 1 for
         * "matrix reloaded" and 2 for "the matrix".
         */
        int rank(String query) {
            if (title.equals(query) || alias.equals(query)) return 0;
            if (title.startsWith(query) || alias.startsWith(query)) return 1;
            return 2;
        }
    }

    private JSONArray source;
    private List<Entry> entries = Collections.emptyList();

    /**
     * Strips diacritics after NFD decomposition, lowercases, and turns each run of characters that
     * are neither letters nor digits into one space. "Él, Niño!" becomes "el nino".
     */
    static String normalize(String value) {
        if (value == null) return "";
        String decomposed = Normalizer.normalize(value, Normalizer.Form.NFD);
        return decomposed.replaceAll("\\p{M}+", "").toLowerCase(Locale.ROOT)
                .replaceAll("[^\\p{L}\\p{Nd}]+", " ").trim();
    }

    synchronized List<JSONObject> find(JSONArray rows, String raw, Cancelled cancelled) {
        final String query = normalize(raw);
        if (query.isEmpty() || rows == null) return Collections.emptyList();
        // Compared by identity: edits made inside the same array are not seen until another array
        // is passed.
        if (source != rows) {
            List<Entry> built = new ArrayList<Entry>();
            Set<String> ids = new HashSet<String>();
            for (int i = 0; i < rows.length(); i++) {
                // Cancelling during a rebuild leaves the previous cache in place.
                if (cancelled.get()) return Collections.emptyList();
                JSONObject row = rows.optJSONObject(i);
                // A missing "enabled" counts as enabled, and only 0 disables. Null rows are then
                // dropped by the kind check.
                if (row != null && row.optInt("enabled", 1) == 0) continue;
                String kind = row == null ? "" : row.optString("kind");
                String id = row == null ? "" : row.optString("id");
                if (!("peliculas".equals(kind) || "series".equals(kind)) || id.isEmpty()
                        || !ids.add(id)) continue;
                built.add(new Entry(row));
            }
            entries = built;
            source = rows;
        }
        // The normalized query has single spaces, so splitting gives its words. Each word is a
        // substring test, so "mat" matches "matrix".
        String[] words = query.split(" +");
        List<Entry> matched = new ArrayList<Entry>();
        for (Entry entry : entries) {
            if (cancelled.get()) return Collections.emptyList();
            boolean match = true;
            for (String word : words) if (!entry.haystack.contains(word)) { match = false; break; }
            if (match) matched.add(entry);
        }
        Collections.sort(matched, new Comparator<Entry>() {
            @Override public int compare(Entry left, Entry right) {
                int difference = Integer.compare(left.rank(query), right.rank(query));
                if (difference != 0) return difference;
                int title = left.title.compareTo(right.title);
                return title == 0 ? left.id.compareTo(right.id) : title;
            }
        });
        List<JSONObject> result = new ArrayList<JSONObject>(matched.size());
        for (Entry entry : matched) result.add(entry.row);
        return result;
    }
}
