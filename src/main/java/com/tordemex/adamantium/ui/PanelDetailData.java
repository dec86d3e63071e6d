/*
 * Turns a title's JSON record into the text and episode grouping that the detail screen shows.
 * Every other method reads fields through text, so blank, missing and literal "null" values all
 * count as empty and are skipped or replaced. seasons groups playable episodes into an ordered map
 * that the screen iterates directly.
 */
package com.tordemex.adamantium.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PanelDetailData {
  static String text(JSONObject item, String key) {
    String value = item.optString(key, "").trim();
    // The literal text "null" maps to an empty string, so it is never shown or counted as a real
    // value.
    return "null".equals(value) ? "" : value;
  }

  static String description(JSONObject item) {
    String description = text(item, "description");
    return description.length() > 0
      ? description
      : "No hay una sinopsis disponible para este título.";
  }

  static String metadata(JSONObject item) {
    ArrayList<String> parts = new ArrayList<String>();
    // A missing, zero or negative year is left out.
    int year = item.optInt("year", 0);
    if (year > 0) {
      parts.add(String.valueOf(year));
    }
    for (String key : new String[] {"genre", "rating"}) {
      String value = text(item, key);
      if (value.length() > 0) {
        parts.add(value);
      }
    }
    String duration = text(item, "duration");
    // Example: year 2019, genre "Drama", an empty rating and duration "95" give "2019  ·  Drama  ·
    // 95 min". A duration of "0" is dropped.
    if (duration.length() > 0 && !"0".equals(duration)) {
      parts.add(duration + " min");
    }
    StringBuilder metadata = new StringBuilder();
    for (String part : parts) {
      if (metadata.length() > 0) {
        metadata.append("  ·  ");
      }
      metadata.append(part);
    }
    return metadata.toString();
  }

  static LinkedHashMap<Integer, ArrayList<JSONObject>> seasons(JSONObject item) {
    // Season 0 holds specials and is ordered after all numbered seasons.
    TreeMap<Integer, ArrayList<JSONObject>> sorted =
      new TreeMap<Integer, ArrayList<JSONObject>>(new Comparator<Integer>() {
        @Override
        public int compare(Integer first, Integer second) {
          if (first.equals(second)) {
            return 0;
          }
          // Zero sorts after every other key, so keys 0, 2 and 1 iterate as 1, 2, 0.
          if (first == 0) {
            return 1;
          }
          if (second == 0) {
            return -1;
          }
          return first < second ? -1 : 1;
        }
      });
    JSONArray episodes = item.optJSONArray("episodes");
    if (episodes != null) {
      for (int index = 0; index < episodes.length(); index++) {
        JSONObject episode = episodes.optJSONObject(index);
        if (episode == null || !PanelBridge.http(text(episode, "url"))) {
          continue;
        }
        // A missing season counts as 1, and a negative one is clamped to 0 so it joins the
        // specials.
        int season = Math.max(0, episode.optInt("season", 1));
        ArrayList<JSONObject> episodeList = sorted.get(season);
        if (episodeList == null) {
          episodeList = new ArrayList<JSONObject>();
          sorted.put(season, episodeList);
        }
        episodeList.add(episode);
      }
    }
    for (ArrayList<JSONObject> episodeList : sorted.values()) {
      // Collections.sort is stable, so episodes with the same number keep their order from the
      // array. Episodes with no number are read as 1.
      Collections.sort(episodeList, new Comparator<JSONObject>() {
        @Override
        public int compare(JSONObject first, JSONObject second) {
          return Integer.valueOf(first.optInt("episode", 1))
            .compareTo(second.optInt("episode", 1));
        }
      });
    }
    // The copy keeps the tree's order, so callers iterate in it without the comparator. The map is
    // empty when no episode passes the url check.
    return new LinkedHashMap<Integer, ArrayList<JSONObject>>(sorted);
  }

  static String episodeTitle(JSONObject episode) {
    // Episode 3 titled "Piloto" gives "E3 · Piloto"; without a title it is just "E3".
    return "E" + episode.optInt("episode", 1) +
      (text(episode, "title").length() > 0 ? " · " + text(episode, "title") : "");
  }
}
