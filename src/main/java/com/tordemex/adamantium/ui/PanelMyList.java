/*
 * Merges locally stored favorites and watch history for items from PanelBridge's additions and
 * overrides arrays into the host app's native Favorites and History lists, reaching native objects
 * by reflection through PanelBridge and PanelNativeUi. Per-id preference keys are "item:",
 * "favorite:", "favorite_time:", "history:" and "history_title:". The legacy builders put local
 * rows first and drop native entries whose id is owned locally. favoritesCache maps each favorites
 * fragment to the native result it last received, and account() clears it whenever the PanelAccess
 * username changes.
 */
package com.tordemex.adamantium.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PanelMyList {
	/**
	 * Weak keys let fragments be collected without explicit removal; each value is the unmodified
	 * native result passed to favoritesLegacy, replayed by refreshFavorites.
	 */
	private static final WeakHashMap<Object, Object> favoritesCache = new WeakHashMap<Object, Object>();
	/**
	 * Username the cached entries belong to; account() compares it with the current one.
	 */
	private static String cacheAccount = "";

	private PanelMyList() {}

	/**
	 * An id is local when it resolves to an enabled catalog entry, starts with "adm_", or has an
	 * "item:" snapshot from remember. Callers use this to drop duplicate native entries and to
	 * decide whether a removal is handled here.
	 */
	static boolean owned(String id) {
		return item(id) != null || id.startsWith("adm_") ||
				(PanelBridge.context != null &&
				PanelDetailPreferences.prefs(PanelBridge.context).contains("item:" + id));
	}

	/**
	 * Additions are searched before overrides, and the first entry with a matching id decides. If
	 * that entry has enabled 0, null is returned without looking further. A missing "enabled"
	 * counts as 1.
	 */
	static JSONObject item(String id) {
		JSONArray[] sets = new JSONArray[]{PanelBridge.additions, PanelBridge.overrides};
		for (JSONArray set : sets) for (int i = 0; i < set.length(); i++) {
			JSONObject item = set.optJSONObject(i);
			if (item != null && id.equals(item.optString("id")))
				return item.optInt("enabled", 1) != 0 ? item : null;
		}
		return null;
	}

	/**
	 * The "item:" snapshot lets owned() keep recognizing the id later; null items are ignored.
	 */
	static void remember(Context context, JSONObject item) {
		if (item != null) PanelDetailPreferences.prefs(context).edit()
				.putString("item:" + item.optString("id"), item.toString()).apply();
	}

	/**
	 * Only enabled catalog items are recorded, and only when PanelAccess allows it. The
	 * millisecond timestamp later orders history rows.
	 */
	static void watched(Context context, String id) {
		JSONObject item = item(id);
		if (item == null || !PanelAccess.isAllowed()) return;
		remember(context, item);
		PanelDetailPreferences.prefs(context).edit()
				.putLong("history:" + id, System.currentTimeMillis()).apply();
	}

	/**
	 * The title extra is saved even when watched() returned early without recording the visit.
	 */
	public static void ready(Activity activity) {
		if (activity == null) return;
		String id = activity.getIntent().getStringExtra("adamantium_content_id");
		if (id != null) {
			watched(activity, id);
			String title = activity.getIntent().getStringExtra("adamantium_title");
			if (title != null) PanelDetailPreferences.prefs(activity).edit()
					.putString("history_title:" + id, title).apply();
		}
	}

	/**
	 * Must run before favoritesCache is read or filled, so data cached for another user is never
	 * replayed.
	 */
	static void account() {
		String now = PanelAccess.username();
		if (!now.equals(cacheAccount)) {
			favoritesCache.clear();
			cacheAccount = now;
		}
	}

	static void resumed(Activity activity) {
		account();
		// A copy of the keys is iterated so changes to the weak map during the loop do not disturb
		// it. Only screens whose activity is the resumed one are refreshed, and a failure on one
		// screen is ignored.
		for (Object screen : new ArrayList<Object>(favoritesCache.keySet())) try {
			if (PanelNativeUi.call(screen, "getActivity") == activity) refreshFavorites(screen);
		} catch (Exception ignored) {}
	}

	/**
	 * Reading through getAll yields 0 for a missing or non-numeric value instead of throwing, and
	 * also accepts an Integer.
	 */
	static long time(SharedPreferences prefs, String key) {
		Object value = prefs.getAll().get(key);
		return value instanceof Number ? ((Number) value).longValue() : 0L;
	}

	static ArrayList<JSONObject> rowsLegacy(Context context, boolean history, boolean adult) {
		final SharedPreferences prefs = PanelDetailPreferences.prefs(context);
		ArrayList<JSONObject> result = new ArrayList<JSONObject>();
		for (String key : prefs.getAll().keySet()) {
			// "favorite_time:" keys do not match "favorite:", so each favorite is visited once.
			if (!key.startsWith(history ? "history:" : "favorite:")) continue;
			// History keys need a positive time; favorite keys need a stored true.
			if (history ? time(prefs, key) <= 0L : !prefs.getBoolean(key, false)) continue;
			JSONObject item = item(key.substring(key.indexOf(':') + 1));
			String rating = item == null ? "" : item.optString("age_rating", item.optString("rating"));
			// The rating comes from age_rating, falling back to rating. "TV-MA" or "R18" goes to
			// the adult list, while "PG-13" or an empty rating goes to the other.
			if (item != null && rating.matches(".*(?:18|21|XXX|xxx|Adult|adult|TV-MA).*") == adult)
				result.add(item);
		}
		// Newest first by history time or favorite_time; equal times, including two zeros, fall
		// back to a case-insensitive title order.
		Collections.sort(result, new Comparator<JSONObject>() { @Override public int compare(JSONObject a, JSONObject b) {
			String prefix = history ? "history:" : "favorite_time:";
			long ta = time(prefs, prefix + a.optString("id")), tb = time(prefs, prefix + b.optString("id"));
			return ta == tb ? a.optString("title").compareToIgnoreCase(b.optString("title")) :
					ta > tb ? -1 : 1;
		}});
		return result;
	}

	/**
	 * Slot 0 gets id -1000000 and slot 2 gets -1000002, so each local row has a distinct negative
	 * id. Score comes from extra.score and defaults to 0.0.
	 */
	static JSONObject favoriteData(JSONObject item, int slot) throws Exception {
		JSONObject data = PanelCatalog.data(item, false);
		data.put("id", -1000000 - slot);
		JSONObject extra = item.optJSONObject("extra");
		data.put("score", extra == null ? 0.0 : extra.optDouble("score", 0.0));
		return data;
	}

	@SuppressWarnings("unchecked") public static Object favoritesLegacy(Object fragment, Object original) {
		if (PanelBridge.context == null) return original;
		try {
			account();
			favoritesCache.put(fragment, original);
			Object nativeItems = PanelBridge.get(original, "favoriteList");
			ArrayList<Object> merged = new ArrayList<Object>();
			// The slot is merged.size() before the add, so local rows get consecutive ids and come
			// before every native entry.
			for (JSONObject item : (ArrayList<JSONObject>) rows(PanelBridge.context, false,
					Boolean.TRUE.equals(PanelBridge.get(fragment, "isRestricted"))))
				merged.add(PanelBridge.nativeObject(favoriteData(item, merged.size()),
						"com.request.result.FavoriteList"));
			// Native entries with a locally owned contentId are skipped so no id appears twice.
			if (nativeItems instanceof List) for (Object item : (List<Object>) nativeItems)
				if (!owned(PanelBridge.string(item, "contentId"))) merged.add(item);
			// Any failure in reading, conversion or construction logs the error and falls back to
			// the native result.
			return Class.forName("com.request.result.GetFavoritesResultData")
					.getConstructor(List.class, int.class).newInstance(merged, merged.size());
		} catch (Exception e) {
			Log.e("PanelMyList", "No se pudo leer Favoritos", e);
			return original;
		}
	}

	private static void showFavorites(Object fragment, Object data) throws Exception {
		PanelNativeUi.call(fragment, "onFavoritesLoaded", new Class<?>[]{
				Class.forName("com.request.result.GetFavoritesResultData")}, data);
	}

	/**
	 * If nothing is cached for the fragment, null is delivered to onFavoritesLoaded.
	 */
	public static void refreshFavorites(Object fragment) {
		try { showFavorites(fragment, favoritesCache.get(fragment)); }
		catch (Exception e) { Log.w("PanelMyList", "No se pudo actualizar Favoritos", e); }
	}

	/**
	 * True, with a refresh, only when local favorites exist for the fragment's restricted flag.
	 */
	public static boolean favoritesOffline(Object fragment) {
		if (PanelBridge.context == null || rows(PanelBridge.context, false,
				Boolean.TRUE.equals(PanelBridge.get(fragment, "isRestricted"))).isEmpty()) return false;
		refreshFavorites(fragment);
		return true;
	}

	/**
	 * Ids that are not owned return false untouched. Owned ids return true even if the native
	 * update call fails.
	 */
	public static boolean removeFavorite(Object fragment, Object item) {
		String id = PanelBridge.string(item, "contentId");
		if (!owned(id)) return false;
		try {
			PanelDetailPreferences.prefs(PanelBridge.context).edit()
					.remove("favorite:" + id).remove("favorite_time:" + id).apply();
			PanelNativeUi.call(fragment, "onFavoriteUpdated",
					new Class<?>[]{Class.forName("com.request.result.FavoriteList")}, item);
		} catch (Exception e) { Log.e("PanelMyList", "No se pudo quitar el favorito", e); }
		return true;
	}

	/**
	 * Only local favorites in the fragment's current adult or non-adult list are removed. The
	 * result is true when the cached favoriteList is absent or empty, and false on any exception.
	 */
	@SuppressWarnings("unchecked") public static boolean clearFavorites(Object fragment) {
		if (PanelBridge.context == null) return false;
		try {
			boolean adult = Boolean.TRUE.equals(PanelBridge.get(fragment, "isRestricted"));
			SharedPreferences.Editor e = PanelDetailPreferences.prefs(PanelBridge.context).edit();
			for (JSONObject item : (ArrayList<JSONObject>) rows(PanelBridge.context, false, adult)) {
				String id = item.optString("id");
				e.remove("favorite:" + id).remove("favorite_time:" + id);
			}
			e.apply();
			refreshFavorites(fragment);
			Object remaining = PanelBridge.get(favoritesCache.get(fragment), "favoriteList");
			return !(remaining instanceof List) || ((List<?>) remaining).isEmpty();
		} catch (Exception e) { return false; }
	}

	static Object historyRow(Context context, JSONObject item, int index) throws Exception {
		String id = item.optString("id");
		JSONObject data = new JSONObject();
		data.put("id", -1000000 - index);
		data.put("contentId", id);
		data.put("albumTitle", item.optString("title"));
		data.put("alias", item.optString("title"));
		data.put("albumPic", PanelArtwork.poster(item));
		data.put("albumBackgroud", PanelArtwork.backdrop(item));
		data.put("albumType", "1");
		data.put("shelveType", "1");
		data.put("contentType", "");
		data.put("albumState", 0);
		data.put("typeId", 1);
		// Stored as milliseconds in a string; historyTime parses it back for sorting.
		data.put("time", String.valueOf(time(PanelDetailPreferences.prefs(context), "history:" + id)));
		data.put("totalNum", PanelDetailPreferences.episodes(item));
		data.put("postiveplayIndex", 0);
		data.put("playIndexTitle", "");
		Object album = PanelBridge.nativeObject(data, "com.module.bean.Album");
		// The record is built with a null Link.
		return Class.forName("com.module.bean.HistoryRecord").getConstructor(Class.forName("com.module.bean.Album"),
				Class.forName("com.module.bean.Link")).newInstance(album, null);
	}

	private static Object album(Object wrapper) {
		try { return PanelNativeUi.call(wrapper, "getAlbum"); } catch (Exception e) { return null; }
	}

	/**
	 * For example 1500 becomes 1500000, while 1500000000000 is kept. Unparsable or missing times
	 * give 0, which sorts last.
	 */
	static long historyTime(Object wrapper) {
		try {
			long value = Long.parseLong(PanelBridge.string(album(wrapper), "time"));
			// Values below this bound are in seconds and are converted to milliseconds.
			return value > 0 && value < 100000000000L ? value * 1000L : value;
		} catch (Exception e) { return 0L; }
	}

	/**
	 * Local history is always taken from the non-adult list. The combined list is sorted newest
	 * first, and because the sort is stable, entries with equal times keep their merged order.
	 */
	@SuppressWarnings("unchecked") public static java.util.List historyLegacy(java.util.List original) {
		if (PanelBridge.context == null) return original;
		try {
			ArrayList<Object> merged = new ArrayList<Object>();
			for (JSONObject item : (ArrayList<JSONObject>) rows(PanelBridge.context, true, false))
				merged.add(historyRow(PanelBridge.context, item, merged.size()));
			if (original != null) for (Object entry : original) {
				if (!owned(PanelBridge.string(album(entry), "contentId"))) merged.add(entry);
			}
			Collections.sort(merged, new Comparator<Object>() { @Override public int compare(Object a, Object b) {
				long ta = historyTime(a), tb = historyTime(b);
				return ta == tb ? 0 : ta > tb ? -1 : 1;
			}});
			return merged;
		} catch (Exception e) {
			Log.e("PanelMyList", "No se pudo leer Historia", e);
			return original;
		}
	}

	public static boolean removeHistory(Object wrapper) {
		if (PanelBridge.context == null) return false;
		SharedPreferences prefs = PanelDetailPreferences.prefs(PanelBridge.context);
		SharedPreferences.Editor editor = prefs.edit();
		// A null wrapper clears every local history entry and returns false.
		if (wrapper == null) {
			for (String key : prefs.getAll().keySet()) if (key.startsWith("history:")) editor.remove(key);
			editor.apply();
			return false;
		}
		String id = PanelBridge.string(album(wrapper), "contentId");
		if (!owned(id)) return false;
		editor.remove("history:" + id).apply();
		return true;
	}


	/**
	 * Entry point for favorites; handling is delegated to PanelAdultCatalog.
	 */
	public static Object favorites(Object fragment, Object original) {
		return PanelAdultCatalog.favorites(fragment, original);
	}

	public static java.util.List history(java.util.List original) {
		return PanelAdultCatalog.history(original);
	}

	/**
	 * Row listing used by both legacy builders and the removal methods is delegated to
	 * PanelAdultCatalog.myRows.
	 */
	static ArrayList rows(Context context, boolean history, boolean adult) {
		return PanelAdultCatalog.myRows(context, history, adult);
	}
}
