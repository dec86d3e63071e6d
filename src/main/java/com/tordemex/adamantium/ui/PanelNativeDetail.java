/*
 * Builds the native detail screen for a catalog item. metadata reshapes the item's JSON into the
 * fields read by the AssetData object. show inflates the layout and waits for key views before
 * State.bind fills the menu, action buttons, backdrop, episodes and related titles. State holds
 * the item, its season map and the chosen season. Each bindEpisodes raises generation and gives
 * its two proxy callbacks that number, so work from an earlier bind is ignored. loadingEpisodes
 * blocks season changes until the ready callback runs.
 */
package com.tordemex.adamantium.ui;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PanelNativeDetail {
    /**
     * Runs before setContentView, since window features can only be requested before content is
     * set.
     */
    static void prepare(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Density.apply(activity.getResources(), activity);
    }

    /**
     * Starts from PanelCatalog.data. It blanks unused keys, then fills fields from the item,
     * falling back to its "extra" object.
     */
    static JSONObject metadata(JSONObject item, int season) throws Exception {
        JSONObject data = PanelCatalog.data(item, false);
        for (String key : new String[] {"awardsUrl", "contentTagUrl", "descriptionCompt", "keyWords",
                "loveCount", "hasFavorite", "hasSubscribe", "hasTrailer", "hasTidbits"}) {
            data.put(key, "");
        }
        JSONObject extra = item.optJSONObject("extra");
        if (extra == null) {
            extra = new JSONObject();
        }
        // Alias tries original_title, then extra.original_title, then title. releaseTime tries
        // release_date, then extra.release_date, then year, or "" when year is 0 or missing. The
        // later descriptionCompt put replaces the blank set by the loop.
        data.put("hasPositive", "1")
                .put("alias", item.optString("original_title", extra.optString("original_title", item.optString("title"))))
                .put("language", item.optString("language"))
                .put("originalCountry", item.optString("country"))
                .put("releaseTime", item.optString("release_date",
                        extra.optString("release_date", item.optInt("year") > 0 ? String.valueOf(item.optInt("year")) : "")))
                .put("contentTag", item.optString("rating"))
                .put("score", item.optDouble("score", extra.optDouble("score", 0D)))
                .put("description", PanelDetailData.description(item))
                .put("descriptionCompt", PanelDetailData.description(item));
        JSONArray episodes = simpleEpisodes(item, season);
        // volumnCount is the number of rows in the chosen season. updateCount is the highest
        // episode number, not the count: episodes 1, 2 and 5 give 3 and 5.
        return data.put("simpleProgramList", episodes)
                .put("sameSeasonSeriesList", seasonEntries(item))
                .put("volumnCount", episodes.length())
                .put("updateCount", updateCount(episodes));
    }

    static void show(final Activity activity, JSONObject item, int season,
                     PanelDetailScreen.Actions actions) {
        // When PanelAdultUi.detail returns true, that screen takes over and nothing here is built.
        if (PanelAdultUi.detail(activity, item)) {
            return;
        }
        try {
            final View root = activity.getLayoutInflater().inflate(
                    PanelNativeUi.resource(activity, "layout", "activity_voddetails"), null);
            root.setBackgroundResource(PanelNativeUi.resource(activity, "color", "color_0b0b0b"));
            activity.setContentView(root);
            final State state = new State(activity, item, season, actions, root);
            // The listener waits for a layout pass in which the title, fullscreen and selection
            // views all exist. bind then runs once, with measured sizes, and the listener is
            // removed. The bound flag covers a pass already queued.
            root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                private boolean bound;

                @Override
                public void onGlobalLayout() {
                    if (!bound && !activity.isFinishing()
                            && PanelNativeUi.view(activity, "mTextTitle") != null
                            && PanelNativeUi.view(activity, "mLayoutFullscreen") != null
                            && PanelNativeUi.view(activity, "mSelectionView") != null) {
                        bound = true;
                        root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        try {
                            state.bind();
                        } catch (Exception error) {
                            PanelNativeUi.error(activity, error);
                            PanelDetailScreen.message(activity, "No se pudo preparar la ficha. Inténtalo de nuevo.", true, actions);
                        }
                    }
                }
            });
        } catch (Exception error) {
            PanelNativeUi.error(activity, error);
            PanelDetailScreen.message(activity, "No se pudo preparar la ficha. Inténtalo de nuevo.", true, actions);
        }
    }

    /**
     * Adds one entry per season in map order, for example contentId "42:season:2" with
     * seasonNumber 2.
     */
    private static JSONArray seasonEntries(JSONObject item) throws Exception {
        JSONArray result = new JSONArray();
        for (Integer source_season : seasons(item).keySet()) {
            result.put(new JSONObject()
                    .put("contentId", item.optString("id") + ":season:" + source_season)
                    .put("seasonNumber", source_season));
        }
        return result;
    }

    private static int updateCount(JSONArray episodes) {
        int value = 0;
        for (int index = 0; index < episodes.length(); index++) {
            value = Math.max(value, episodes.optJSONObject(index).optInt("seriesNumber"));
        }
        return value;
    }

    /**
     * An unknown season gives an empty array. Row ids use "id:season:index", so season 2, row 0 of
     * item 42 becomes "42:2:0". The episode number falls back to index + 1.
     */
    private static JSONArray simpleEpisodes(JSONObject item, int season) throws Exception {
        JSONArray result = new JSONArray();
        ArrayList<JSONObject> season_list = seasons(item).get(season);
        if (season_list == null) {
            return result;
        }
        for (int index = 0; index < season_list.size(); index++) {
            JSONObject episode = season_list.get(index);
            JSONObject simple = new JSONObject();
            simple.put("contentId", item.optString("id") + ":" + season + ":" + index);
            simple.put("name", PanelDetailData.episodeTitle(episode));
            simple.put("seriesNumber", episode.optInt("episode", index + 1));
            simple.put("hasPositive", "1");
            simple.put("hasTrailer", "0");
            simple.put("hasTidbits", "0");
            simple.put("duration", episode.optString("duration"));
            simple.put("quality", "");
            simple.put("posterList", PanelArtwork.posters(item));
            result.put(simple);
        }
        return result;
    }

    private static LinkedHashMap<Integer, ArrayList<JSONObject>> seasons(JSONObject item) {
        return PanelDetailData.seasons(item);
    }

    /**
     * Holds the state shared by the click handlers and the episode proxies. generation counts
     * bindEpisodes calls and only ever increases. season is -1 when the item has no seasons.
     */
    static final class State {
        final Activity activity;
        final JSONObject item;
        final PanelDetailScreen.Actions actions;
        final View root;
        final LinkedHashMap<Integer, ArrayList<JSONObject>> seasons;
        int generation;
        int season;
        boolean loadingEpisodes;

        State(Activity activity, JSONObject item, int season,
              PanelDetailScreen.Actions actions, View root) {
            this.activity = activity;
            this.item = item;
            this.actions = actions;
            this.root = root;
            this.seasons = seasons(item);
            // A negative season means using the one saved for this item. If that season is not in
            // the map, the first key is used, or -1 when the map is empty.
            int saved = season >= 0 ? season : PanelDetailPreferences.season(activity, item.optString("id"));
            if (!seasons.containsKey(saved)) {
                saved = seasons.isEmpty() ? -1 : seasons.keySet().iterator().next();
            }
            this.season = saved;
        }

        boolean active() {
            // The screen counts as live only while the view registered as "mRlRoot" is still this
            // root. A new setContentView makes older callbacks stale.
            return !activity.isFinishing() && PanelNativeUi.view(activity, "mRlRoot") == root;
        }

        void bind() throws Exception {
            // The same asset is built from the current season's metadata and passed on to
            // bindEpisodes, so the menu and episode list match.
            Object asset = PanelCatalog.dto(metadata(item, season), "AssetData");
            Class asset_type = Class.forName("com.request.result.AssetData");
            PanelNativeUi.call(PanelNativeUi.view(activity, "llMeun"), "bind",
                    new Class[] { asset_type, String.class }, asset, "0");
            for (String name : new String[] { "mLayoutSubtitle", "mLayoutQuality", "mLayoutFavorite" }) {
                PanelNativeUi.visible(activity, name, true);
            }
            PanelNativeUi.visible(activity, "mLayoutDownload", false);
            // The subscribe button is hidden only when kind is "peliculas".
            PanelNativeUi.visible(activity, "mLayoutSubscribe", !"peliculas".equals(item.optString("kind")));
            // One PlayClick instance serves both the fullscreen button and the player panel.
            PlayClick play_listener = new PlayClick(this);
            PanelNativeUi.click(activity, "mLayoutFullscreen",
                    play_listener);
            PanelNativeUi.view(activity, "mTvFullScreen").setFocusable(false);
            PanelNativeUi.click(activity, "mLayoutSubtitle",
                    new AudioClick(this));
            PanelNativeUi.click(activity, "mLayoutQuality",
                    new QualityClick(this));
            PanelNativeUi.click(activity, "mLayoutFavorite",
                    new FavoriteClick(this));
            PanelNativeUi.click(activity, "mLayoutSubscribe",
                    new SubscribeClick(this));
            updateActions();
            ViewGroup panel = (ViewGroup) PanelNativeUi.view(activity, "mPlayerWindow");
            panel.removeAllViews();
            ImageView backdrop = new ImageView(activity);
            backdrop.setScaleType(ImageView.ScaleType.CENTER_CROP);
            backdrop.setContentDescription(item.optString("title"));
            panel.addView(backdrop, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            PanelArtwork.load(activity, backdrop, PanelArtwork.backdrop(item));
            ImageView play = new ImageView(activity);
            play.setImageResource(PanelNativeUi.resource(activity, "mipmap", "icon_status_pause_not_fullscreen"));
            // The play icon scales with the panel width measured after layout: 765 px gives 120
            // px. A width of 0 still gives 1 px.
            int size = Math.max(1, Math.round(panel.getWidth() * 120F / 765F));
            panel.addView(play, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
            panel.setContentDescription("Reproducir " + item.optString("title"));
            panel.setOnClickListener(play_listener);
            panel.setClickable(true);
            bindEpisodes(asset);
            // The related list decides which of the grid or the "no related" tip is shown.
            ArrayList related = PanelDetailPreferences.related(item);
            PanelNativeUi.call(PanelNativeUi.view(activity, "mScrollView"), "setRelated",
                    new Class[] { List.class, int.class, boolean.class },
                    related, 0, Boolean.FALSE);
            PanelNativeUi.visible(activity, "mTextRelated", true);
            PanelNativeUi.visible(activity, "mGridRelated", !related.isEmpty());
            PanelNativeUi.visible(activity, "mTextNoRelatedTip", related.isEmpty());
            PanelNativeUi.view(activity, "mLayoutFullscreen").requestFocus();
        }

        /**
         * Returns the saved episode of the current season, clamped into the list: saved 9 with 4
         * rows gives the last row. Returns null when the season has no rows.
         */
        JSONObject current() {
            ArrayList<JSONObject> rows = seasons.get(season);
            if (rows == null || rows.isEmpty()) {
                return null;
            }
            int index = PanelDetailPreferences.selected(activity, item.optString("id"), season);
            return rows.get(Math.min(Math.max(index, 0), rows.size() - 1));
        }

        void playCurrent(String mode) {
            if (!active()) {
                return;
            }
            // A non-empty mode goes to the player activity's menu playback, and only when the host
            // is a PanelPlayerActivity. Otherwise the actions callback plays.
            if (mode.length() > 0 && activity instanceof PanelPlayerActivity) {
                ((PanelPlayerActivity) activity).playMenu(current(), mode);
            } else {
                actions.play(current());
            }
        }

        /**
         * Failures are reported through PanelNativeUi.error and not thrown, so bind continues when
         * the button state cannot be set.
         */
        void updateActions() {
            try {
                View buttons = PanelNativeUi.view(activity, "mLayoutButtons");
                PanelNativeUi.call(buttons, "setFavoriteState",
                        new Class[] { boolean.class },
                        PanelDetailPreferences.favorite(activity, item.optString("id")));
                PanelNativeUi.call(buttons, "setSubscribeState",
                        new Class[] { boolean.class },
                        PanelDetailPreferences.subscribed(activity, item.optString("id")));
            } catch (Exception error) {
                PanelNativeUi.error(activity, error);
            }
        }

        void chooseSeason() {
            // Ignored while an episode list is loading, so the picker cannot change season before
            // EpisodesReadyHandler finishes.
            if (!active() || loadingEpisodes) {
                return;
            }
            try {
                Object asset = PanelCatalog.dto(metadata(item, season), "AssetData");
                Object dialog = Class.forName("db.SeasonPickerDialog")
                        .getConstructor(Context.class).newInstance(activity);
                Object listener = PanelNativeUi.callback("kotlin.jvm.functions.Function1", new SeasonChangeHandler(this));
                // The picker gets the current season's position in key order: keys [0, 1, 3] with
                // season 3 give 2, and a season missing from the map gives -1.
                PanelNativeUi.call(dialog, "show",
                        new Class[] { View.class, List.class, int.class,
                                View.class, Class.forName("kotlin.jvm.functions.Function1") },
                        PanelNativeUi.view(activity, "llSeanson"), PanelBridge.get(asset, "sameSeasonSeriesList"),
                        new ArrayList<Integer>(seasons.keySet()).indexOf(season),
                        PanelNativeUi.view(activity, "ivArrow"), listener);
            } catch (Exception error) {
                PanelNativeUi.error(activity, error);
            }
        }

        void bindEpisodes(Object asset) throws Exception {
            // Raising generation invalidates proxies from earlier binds. The new token is captured
            // by both handlers created below.
            final int token = ++generation;
            actions.season(season);
            View scroll = PanelNativeUi.view(activity, "mScrollView");
            PanelBridge.set(scroll, "asset", asset);
            PanelBridge.set(scroll, "playType", "0");
            PanelBridge.set(scroll, "contentId", item.optString("id"));
            PanelNativeUi.visible(activity, "flChoose", false);
            PanelNativeUi.visible(activity, "mSelectionView", false);
            // With no seasons, the episode area stays hidden and no callbacks or lock are set up.
            if (seasons.isEmpty()) {
                PanelNativeUi.visible(activity, "mTextUpdate", false);
                return;
            }
            View menu = PanelNativeUi.view(activity, "llMeun");
            Class asset_type = Class.forName("com.request.result.AssetData");
            PanelNativeUi.call(menu, "setContentId", new Class[] { String.class },
                    item.optString("id") + ":season:" + season);
            PanelNativeUi.call(menu, "setNewSelect", new Class[] { asset_type }, asset);
            PanelNativeUi.visible(activity, "flChoose", true);
            PanelNativeUi.visible(activity, "llSeanson", true);
            PanelNativeUi.visible(activity, "mTvChoose", false);
            PanelNativeUi.visible(activity, "mSelectionView", true);
            // Season 0 is labelled "Especiales". Any other season shows "Temporada N".
            PanelNativeUi.text(activity, "tvSeanson", season == 0 ? "Especiales" : "Temporada " + season);
            PanelNativeUi.click(activity, "llSeanson",
                    new SeasonClick(this));
            // Season switching stays locked until EpisodesReadyHandler runs for this token.
            loadingEpisodes = true;
            PanelNativeUi.view(activity, "llSeanson").setEnabled(false);
            final View selection = PanelNativeUi.view(activity, "mSelectionView");
            PanelNativeUi.call(selection, "setOffset", new Class[] { boolean.class }, Boolean.TRUE);
            final ArrayList<JSONObject> rows = seasons.get(season);
            final Object simple_episodes = PanelBridge.get(asset, "simpleProgramList");
            // The click proxy is only attached by the ready callback, after the view has its
            // episodes.
            final Object click = PanelNativeUi.callback("kotlin.jvm.functions.Function2", new EpisodeSelectHandler(this, token, rows, selection));
            Object refresh = PanelNativeUi.callback("kotlin.jvm.functions.Function0", new EpisodesReadyHandler(this, token, selection, click, rows));
            // The view receives a fresh ArrayList copy of the asset's simpleProgramList, plus the
            // ready callback.
            PanelNativeUi.call(selection, "setEpisodes", new Class[] { ArrayList.class, Class.forName("kotlin.jvm.functions.Function0") },
                    new ArrayList<Object>((List) simple_episodes), refresh);
        }

    }
}
