/*
 * Builds a full-screen detail page for one catalog item, described by a JSONObject, entirely in
 * code, and reports the user's choices through the Actions callbacks. prepare has to run before
 * either screen is built, because base calls setContentView every time and Android rejects
 * requestWindowFeature after content is set. base returns the inner vertical page that message and
 * show then fill. show chooses between a single play button and a season and episode browser,
 * depending on whether PanelDetailData.seasons returns any entries. showEpisodes rebuilds the
 * episode list for one season and recolors the season tabs.
 */
package com.tordemex.adamantium.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public final class PanelDetailScreen {
  /**
   * Callbacks supplied by the host. season fires each time an episode list is rebuilt, play gets
   * null for a single-stream item or the chosen episode object, and retry comes from the message
   * screen.
   */
  interface Actions {
    void season(int season);

    void play(JSONObject episode);

    void retry();
  }

  /**
   * Must be called before message or show, since requesting a window feature after setContentView
   * throws.
   */
  static void prepare(Activity activity) {
    activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
    activity.getWindow().setFlags(
      WindowManager.LayoutParams.FLAG_FULLSCREEN,
      WindowManager.LayoutParams.FLAG_FULLSCREEN
    );
    Density.apply(activity.getResources(), activity);
  }

  private static int dp(Activity activity, int dp) {
    return AccessTheme.dp(activity, dp);
  }

  /**
   * Every label built here starts left-aligned, and callers override the gravity where they need
   * to, as the header title does.
   */
  private static TextView text(Activity activity, String value, int sizeSp, int color) {
    TextView text = AccessTheme.text(activity, value, sizeSp, color);
    text.setGravity(Gravity.LEFT);
    return text;
  }

  /**
   * The button can take focus so that key navigation can reach it as well as touch.
   */
  private static Button button(Activity activity, String value) {
    Button button = new Button(activity);
    button.setText(value);
    button.setTextSize(16);
    button.setTextColor(0xFFECFAFF);
    button.setBackgroundDrawable(AccessTheme.button());
    button.setFocusable(true);
    button.setPadding(dp(activity, 18), dp(activity, 4), dp(activity, 18), dp(activity, 4));
    return button;
  }

  /**
   * Layers run from bottom to top: the background, a translucent dark overlay, then the scrolling
   * page. Because setContentView is called here, each call discards whatever screen was shown
   * before.
   */
  private static LinearLayout base(final Activity activity) {
    FrameLayout root = new FrameLayout(activity);
    int background = activity.getResources().getIdentifier(
      "bg_home",
      "mipmap",
      activity.getPackageName()
    );
    // getIdentifier returns 0 when no mipmap named bg_home exists, so a solid color is used
    // instead.
    if (background != 0) {
      root.setBackgroundResource(background);
    } else {
      root.setBackgroundColor(0xFF0B1722);
    }
    View darkness = new View(activity);
    darkness.setBackgroundColor(0xB5060B13);
    root.addView(darkness, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    ScrollView scroll = new ScrollView(activity);
    // Stretches the page to at least the viewport height when its content is shorter.
    scroll.setFillViewport(true);
    root.addView(scroll, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    LinearLayout page = new LinearLayout(activity);
    page.setOrientation(LinearLayout.VERTICAL);
    page.setPadding(dp(activity, 42), dp(activity, 20), dp(activity, 42), dp(activity, 32));
    scroll.addView(page, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    LinearLayout header = new LinearLayout(activity);
    header.setGravity(Gravity.CENTER_VERTICAL);
    page.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(activity, 48)));
    Button back = button(activity, "‹  VOLVER");
    header.addView(back, new LinearLayout.LayoutParams(dp(activity, 148), dp(activity, 42)));
    back.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        activity.finish();
      }
    });
    // Zero width with weight 1 gives the title all the header width left after the back button,
    // and its text sits at the right.
    TextView title = text(activity, "TORDEMEX ADAMANTIUM", 17, 0xFFC5DBE8);
    title.setTypeface(Typeface.SERIF, Typeface.BOLD);
    title.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    header.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    activity.setContentView(root);
    return page;
  }

  /**
   * Replaces the screen with a single message. A retry button is added, and given focus, only when
   * retry is true.
   */
  static void message(
    Activity activity,
    String message,
    boolean retry,
    final Actions actions
  ) {
    LinearLayout page = base(activity);
    TextView label = text(activity, message, 22, 0xFFD7E8EE);
    label.setPadding(0, dp(activity, 80), 0, dp(activity, 20));
    page.addView(label);
    if (retry) {
      Button button = button(activity, "REINTENTAR");
      page.addView(button, new LinearLayout.LayoutParams(dp(activity, 240), dp(activity, 50)));
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          actions.retry();
        }
      });
      button.requestFocus();
    }
  }

  /**
   * selectedSeason is used only if that season exists for the item, otherwise the first season is
   * used. Views for the hero, the synopsis, the credits and the optional episode browser are added
   * to the page in that order.
   */
  static void show(
    final Activity activity,
    final JSONObject item,
    int selectedSeason,
    final Actions actions
  ) {
    LinearLayout page = base(activity);
    DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
    // The width is converted from pixels to dp. For example, 1280 px at density 2 is 640 dp, which
    // is compact: the hero is 290 dp, no poster is shown and the details get the full width. 1920
    // px at density 2 is 960 dp, which is not compact.
    boolean compact = Math.round(metrics.widthPixels / metrics.density) < 760;
    int heroHeight = compact ? 290 : 318;
    FrameLayout hero = new FrameLayout(activity);
    hero.setBackgroundDrawable(AccessTheme.panel(0xFF0A1722, 0xFF536B78));
    LinearLayout.LayoutParams heroParams = new LinearLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      dp(activity, heroHeight)
    );
    heroParams.topMargin = dp(activity, 16);
    page.addView(hero, heroParams);
    ImageView backdrop = new ImageView(activity);
    backdrop.setScaleType(ImageView.ScaleType.CENTER_CROP);
    hero.addView(backdrop, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    PanelArtwork.load(activity, backdrop, PanelArtwork.backdrop(item));
    View shade = new View(activity);
    shade.setBackgroundDrawable(new GradientDrawable(
      GradientDrawable.Orientation.LEFT_RIGHT,
      new int[] {0xFB060E18, 0xE5091520, 0x68070E16}
    ));
    hero.addView(shade, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    LinearLayout details = new LinearLayout(activity);
    details.setOrientation(LinearLayout.VERTICAL);
    details.setGravity(Gravity.CENTER_VERTICAL);
    details.setPadding(dp(activity, 26), dp(activity, 16), dp(activity, 22), dp(activity, 16));
    FrameLayout.LayoutParams detailParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    // The 218 dp margin keeps the text clear of the poster, which is 178 dp wide with a 24 dp
    // right margin, leaving a 16 dp gap.
    detailParams.rightMargin = compact ? 0 : dp(activity, 218);
    hero.addView(details, detailParams);
    String type = item.optString("kind");
    // Any kind other than peliculas or anime, including a missing one, is labeled SERIE.
    String label = "peliculas".equals(type) ? "PELÍCULA" :
      "anime".equals(type) ? "ANIME" : "SERIE";
    details.addView(text(activity, label, 13, 0xFFE2A76E));
    TextView title = text(activity, item.optString("title", "Detalles"), 30, 0xFFF4FAFF);
    title.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
    title.setMaxLines(3);
    title.setEllipsize(TextUtils.TruncateAt.END);
    details.addView(title);
    TextView metadata = text(activity, PanelDetailData.metadata(item), 15, 0xFFC3D6E2);
    metadata.setMaxLines(2);
    metadata.setEllipsize(TextUtils.TruncateAt.END);
    details.addView(metadata);
    final LinkedHashMap<Integer, ArrayList<JSONObject>> seasons = PanelDetailData.seasons(item);
    // Created only when seasons exist. The click handler is attached at the end of show, which
    // returns early when seasons is empty, so the button is never null there.
    Button seasonButton = seasons.isEmpty() ? null : button(activity, "VER EPISODIOS");
    if (seasons.isEmpty()) {
      Button play = button(activity, "▶  REPRODUCIR");
      LinearLayout.LayoutParams playParams = new LinearLayout.LayoutParams(
        dp(activity, 240),
        dp(activity, 50)
      );
      playParams.topMargin = dp(activity, 18);
      details.addView(play, playParams);
      // Playback is enabled only when PanelBridge.http accepts the item's stream_url. Otherwise
      // the button is disabled and relabeled, and a notice is shown below it.
      if (!PanelBridge.http(item.optString("stream_url"))) {
        play.setEnabled(false);
        play.setText("NO DISPONIBLE");
        details.addView(text(activity, "Aún no hay un enlace de video disponible.", 13, 0xFFB6C7D1));
      } else {
        play.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // null tells the host to play the item's own stream rather than an episode.
            actions.play(null);
          }
        });
        play.requestFocus();
      }
    } else {
      details.addView(text(activity, "Elige una temporada y un episodio para reproducir.", 15, 0xFFD1E5EE));
      LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
        dp(activity, 240),
        dp(activity, 50)
      );
      buttonParams.topMargin = dp(activity, 12);
      details.addView(seasonButton, buttonParams);
      seasonButton.requestFocus();
    }
    // Added after the shade, so it draws above the gradient. It is anchored right and vertically
    // centered in the hero.
    if (!compact && PanelArtwork.poster(item).length() > 0) {
      ImageView poster = new ImageView(activity);
      poster.setContentDescription("Poster de " + item.optString("title"));
      poster.setScaleType(ImageView.ScaleType.FIT_CENTER);
      FrameLayout.LayoutParams posterParams = new FrameLayout.LayoutParams(
        dp(activity, 178),
        dp(activity, 267),
        Gravity.RIGHT | Gravity.CENTER_VERTICAL
      );
      posterParams.rightMargin = dp(activity, 24);
      hero.addView(poster, posterParams);
      PanelArtwork.load(activity, poster, PanelArtwork.poster(item));
    }
    TextView synopsisTitle = text(activity, "Sinopsis", 20, 0xFFE8F7FF);
    synopsisTitle.setPadding(0, dp(activity, 22), 0, dp(activity, 4));
    page.addView(synopsisTitle);
    TextView synopsis = text(activity, PanelDetailData.description(item), 17, 0xFFC9D9E3);
    // Adds 3 dp of extra spacing between lines and keeps the multiplier at 1.
    synopsis.setLineSpacing(dp(activity, 3), 1);
    // A focusable field lets key navigation stop on the synopsis between the buttons above and
    // below it.
    synopsis.setFocusable(true);
    synopsis.setBackgroundDrawable(AccessTheme.field());
    synopsis.setPadding(dp(activity, 14), dp(activity, 10), dp(activity, 14), dp(activity, 10));
    page.addView(synopsis, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    // Each pair maps a JSON key to its visible label. Rows whose value is empty are skipped.
    for (String[] pair : new String[][] {
      {"director", "Dirección"},
      {"cast_names", "Reparto"},
      {"country", "País"},
      {"language", "Idioma"}
    }) {
      String value = PanelDetailData.text(item, pair[0]);
      if (value.length() > 0) {
        page.addView(text(activity, pair[1] + ": " + value, 14, 0xFFA8C0CD));
      }
    }
    // Movies and other items without seasons end after the credits.
    if (seasons.isEmpty()) {
      return;
    }
    page.addView(text(activity, "Temporadas y episodios", 20, 0xFFE8F7FF));
    HorizontalScrollView scroller = new HorizontalScrollView(activity);
    scroller.setHorizontalScrollBarEnabled(false);
    final LinearLayout seasonTabs = new LinearLayout(activity);
    scroller.addView(seasonTabs);
    page.addView(scroller);
    final LinearLayout episodes = new LinearLayout(activity);
    episodes.setOrientation(LinearLayout.VERTICAL);
    page.addView(episodes, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    // Shared with showEpisodes so that it can recolor every season tab.
    final LinkedHashMap<Integer, Button> buttons = new LinkedHashMap<Integer, Button>();
    // The map keeps insertion order, so the fallback is the first season PanelDetailData.seasons
    // produced. For example, with selectedSeason 3 and seasons {1, 2}, season 1 is shown.
    final int initialSeason = seasons.containsKey(selectedSeason)
      ? selectedSeason : seasons.keySet().iterator().next();
    for (final Integer season : seasons.keySet()) {
      // Season key 0 is labeled as specials rather than as a numbered season.
      Button button = button(activity, season == 0 ? "ESPECIALES" : "TEMPORADA " + season);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        dp(activity, 48)
      );
      params.rightMargin = dp(activity, 10);
      params.bottomMargin = dp(activity, 12);
      seasonTabs.addView(button, params);
      buttons.put(season, button);
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          showEpisodes(activity, episodes, seasons.get(season), season, buttons, actions);
        }
      });
    }
    // The first render also calls actions.season, so the host is told the starting season on every
    // call to show.
    showEpisodes(activity, episodes, seasons.get(initialSeason), initialSeason, buttons, actions);
    seasonButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Moves focus to the initial season's tab, even if another tab has been selected since.
        buttons.get(initialSeason).requestFocus();
      }
    });
  }

  /**
   * Reports the season first, then clears the old episode rows, marks the active tab and adds one
   * button per episode in list order.
   */
  private static void showEpisodes(
    Activity activity,
    LinearLayout episodes,
    ArrayList<JSONObject> values,
    int season,
    Map<Integer, Button> seasonButtons,
    final Actions actions
  ) {
    actions.season(season);
    episodes.removeAllViews();
    for (Map.Entry<Integer, Button> entry : seasonButtons.entrySet()) {
      // The Integer key is unboxed for this comparison. Only the matching tab gets the highlight
      // color, and all the others revert to the default text color.
      entry.getValue().setTextColor(entry.getKey() == season ? 0xFF83E9FF : 0xFFECFAFF);
    }
    for (final JSONObject episode : values) {
      Button button = button(activity, "▶  " + PanelDetailData.episodeTitle(episode));
      button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
      // Long titles wrap to at most two lines inside the fixed 56 dp row.
      button.setMaxLines(2);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        dp(activity, 56)
      );
      params.bottomMargin = dp(activity, 8);
      episodes.addView(button, params);
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Passes the episode object captured for this row, so each button plays its own episode.
          actions.play(episode);
        }
      });
    }
  }
}
