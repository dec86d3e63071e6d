/*
 * Stores per-user viewing state in a SharedPreferences file whose name carries the encoded
 * username. Each key is a purpose prefix plus the title id: favorite flags with a saved item copy
 * and time, subscription flags with a baseline episode count, and the last chosen season and
 * per-season episode. subscribe records the baseline, and refresh compares later episode counts
 * against it so each increase raises one notice. related merges PanelBridge's additions and known
 * entries into a capped list of similar titles.
 */
package com.tordemex.adamantium.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PanelDetailPreferences {
  static SharedPreferences prefs(Context context) {
    // Uri.encode escapes special characters in the username, and each user gets a separate
    // preferences file.
    return context.getSharedPreferences(
      "adamantium_miapp_vod_" + Uri.encode(PanelAccess.username()),
      Context.MODE_PRIVATE
    );
  }

  static boolean favorite(Context context, String id) {
    return prefs(context).getBoolean("favorite:" + id, false);
  }

  static boolean subscribed(Context context, String id) {
    return prefs(context).getBoolean("subscribe:" + id, false);
  }

  static void favorite(Context context, JSONObject item) {
    String id = item.optString("id");
    // The toggle reads the current flag before the edit. The item JSON and the time are rewritten
    // whether the title is being added or removed.
    prefs(context).edit()
      .putBoolean("favorite:" + id, !favorite(context, id))
      .putString("item:" + id, item.toString())
      .putLong("favorite_time:" + id, System.currentTimeMillis())
      .apply();
  }

  static int episodes(JSONObject item) {
    JSONArray episodes = item.optJSONArray("episodes");
    return episodes == null ? 0 : episodes.length();
  }

  static void subscribe(Context context, JSONObject item) {
    String id = item.optString("id");
    boolean willSubscribe = !subscribed(context, id);
    prefs(context).edit()
      .putBoolean("subscribe:" + id, willSubscribe)
      .putInt("episodes:" + id, episodes(item))
      .apply();
    Toast.makeText(
      context,
      willSubscribe
        ? "Te avisaremos en la aplicación cuando se agreguen episodios."
        : "Avisos de esta serie desactivados.",
      Toast.LENGTH_LONG
    ).show();
  }

  static void refresh(final Activity activity, JSONArray additions) {
    if (activity == null || activity.isFinishing() || !PanelAccess.isAllowed()) {
      return;
    }
    SharedPreferences prefs = prefs(activity);
    for (int index = 0; index < additions.length(); index++) {
      final JSONObject item = additions.optJSONObject(index);
      if (item == null) {
        continue;
      }
      String id = item.optString("id");
      if (!prefs.getBoolean("subscribe:" + id, false)) {
        continue;
      }
      int total = episodes(item);
      // With no stored count the default equals total, so a first check never notifies. Example:
      // stored 10 and now 12 stores 12 and shows the notice, and a later 12 stays silent. A drop
      // is stored too, which lowers the baseline.
      int previous = prefs.getInt("episodes:" + id, total);
      prefs.edit().putInt("episodes:" + id, total).apply();
      if (total > previous) {
        // The toast is posted to the UI thread, so refresh may run on another thread. The
        // finishing check repeats because the activity can close before the task runs.
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (!activity.isFinishing()) {
              Toast.makeText(
                activity,
                "Nuevos episodios: " + item.optString("title"),
                Toast.LENGTH_LONG
              ).show();
            }
          }
        });
      }
    }
  }

  static int selected(Context context, String id, int season) {
    // Returns 0 when no episode was saved for that season.
    return prefs(context).getInt("episode:" + id + ":" + season, 0);
  }

  static void selected(Context context, String id, int season, int episode) {
    prefs(context).edit()
      .putInt("episode:" + id + ":" + season, episode)
      .putInt("season:" + id, season)
      .apply();
  }

  static int season(Context context, String id) {
    // Returns -1 when nothing was saved. PanelDetailData.seasons never yields a negative key, so
    // -1 matches no season.
    return prefs(context).getInt("season:" + id, -1);
  }

  /**
   * Builds up to 24 related titles of the same kind, excluding the current id, disabled items and
   * repeated ids. Candidates from additions come first. After them come known entries that have an
   * "extra" object and are not channels. A general title's row leaves adult titles out.
   */
  static ArrayList related(JSONObject current) throws Exception {
    ArrayList<JSONObject> source = new ArrayList<JSONObject>();
    JSONArray additions = PanelBridge.additions;
    for (int index = 0; index < additions.length(); index++) {
      JSONObject item = additions.optJSONObject(index);
      if (item != null) {
        source.add(item);
      }
    }
    // known and overrides are read under the PanelBridge class lock; additions above are read
    // without it.
    synchronized (PanelBridge.class) {
      for (JSONObject base : PanelBridge.known.values()) {
        JSONObject extra = base.optJSONObject("extra");
        if (extra == null || "canales".equals(base.optString("kind"))) {
          continue;
        }
        // The entry is copied through a string round trip, so changing the id below leaves the
        // stored entry untouched.
        JSONObject item = new JSONObject(base.toString());
        item.put("id", extra.optString("native_id"));
        JSONObject override = null;
        // An override matches when its extra.native_id equals the candidate's id, and only the
        // first match is used.
        for (int index = 0; index < PanelBridge.overrides.length(); index++) {
          JSONObject candidate = PanelBridge.overrides.optJSONObject(index);
          JSONObject candidateExtra = candidate == null
            ? null : candidate.optJSONObject("extra");
          if (candidateExtra != null &&
              item.optString("id").equals(candidateExtra.optString("native_id"))) {
            override = candidate;
            break;
          }
        }
        if (override != null) {
          if (override.optInt("enabled", 1) == 0) {
            continue;
          }
          // An enabled override replaces the whole entry, and the id is set again from the base
          // entry's native_id.
          item = new JSONObject(override.toString());
          item.put("id", extra.optString("native_id"));
        }
        source.add(item);
      }
    }
    ArrayList<JSONObject> related = new ArrayList<JSONObject>();
    HashSet<String> ids = new HashSet<String>();
    // First pass keeps only titles of the same category, the second fills up with the rest.
    for (boolean sameCategory : new boolean[] {true, false}) {
      for (JSONObject item : source) {
        if (related.size() >= 24 ||
            !item.optString("kind").equals(current.optString("kind")) ||
            item.optInt("enabled", 1) == 0 ||
            item.optString("id").equals(current.optString("id")) ||
            (PanelAdultCatalog.adult(item) && !PanelAdultCatalog.adult(current)) ||
            (sameCategory && !PanelCategoryData.label(item)
              .equals(PanelCategoryData.label(current)))) {
          continue;
        }
        // The id set stops titles taken in the first pass from being added again in the second
        // pass, and it also stops repeats within one pass.
        if (ids.add(item.optString("id"))) {
          related.add(item);
        }
      }
    }
    return PanelCategoryData.assets(related);
  }
}
