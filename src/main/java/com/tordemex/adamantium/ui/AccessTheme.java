/*
 * Builds code-made screens that share one look. shell sets the window to full screen with no title
 * bar, scales density, and lays out a background, a dim overlay and a scrolling centred column. It
 * then places a bordered card in that column, holding a fixed two-line header, a divider, the
 * title and an optional subtitle, and returns the card. input and action then append labelled
 * fields and buttons to that card. Every size goes through dp, so shell runs Density.apply before
 * it measures anything.
 */
package com.tordemex.adamantium.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

final class AccessTheme {

  /**
   * Adds a full-width button 48 dp tall with 12 dp above it to the end of the card, and returns it
   * so the caller can attach a click listener.
   */
  static Button action(final Activity activity
      , LinearLayout card
      , String title) {
    Button button = new Button(activity);
    button.setText(title);
    button.setTextSize(16f);
    button.setTextColor(0xFFE7FBFF);
    button.setBackgroundDrawable(button());
    // Made focusable so the focused state in button() can apply when the button is reached by key
    // navigation rather than touch.
    button.setFocusable(true);
    LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT
        , dp(activity, 48));
    layout.topMargin = dp(activity, 12);
    card.addView(button, layout);
    return button;
  }

  /**
   * StateListDrawable uses the first entry whose states match the view, so pressed is checked
   * before focused, and the empty state set must come last as the fallback. If it were added first
   * it would match every state and hide the others.
   */
  static StateListDrawable button() {
    StateListDrawable states = new StateListDrawable();
    states.addState(new int[] {android.R.attr.state_pressed}
        , panel(0xFF356171, 0xFFD2FBFF));
    states.addState(new int[] {android.R.attr.state_focused}
        , panel(0xFF2E5363, 0xFF8DEFFF));
    // The default look is a vertical gradient with smaller corners (8) than panel's 12.
    GradientDrawable fill = new GradientDrawable(GradientDrawable
        .Orientation.TOP_BOTTOM, new int[] {0xFF334752, 0xFF10212D});
    fill.setCornerRadius(8f);
    fill.setStroke(2, 0xFF8F9DA5);
    states.addState(new int[0], fill);
    return states;
  }

  /**
   * Converts dp to pixels with the current density, rounded. At density 1.5, 48 becomes 72; at
   * 0.75 (a 960-pixel long side after Density.apply), 47 becomes 35.25, which rounds to 35.
   */
  static int dp(Activity activity, float value) {
    return Math.round(value * activity.getResources()
        .getDisplayMetrics().density);
  }

  /**
   * Background for text fields: a brighter border when focused, and otherwise a darker fill with a
   * grey border, the empty state set coming last.
   */
  static StateListDrawable field() {
    StateListDrawable states = new StateListDrawable();
    states.addState(new int[] {android.R.attr.state_focused}
        , panel(0xF0112532, 0xFF79E2F1));
    states.addState(new int[0]
        , panel(0xE907111B, 0xFF637483));
    return states;
  }

  /**
   * Adds a left-aligned label and then a single-line field 47 dp tall with 8 dp below it, in that
   * order, and returns the field for reading its text.
   */
  static EditText input(final Activity activity
      , LinearLayout card
      , String label) {
    TextView text = text(activity, label, 13, 0xFFC3D4DD);
    text.setGravity(Gravity.LEFT);
    card.addView(text);
    EditText field = new EditText(activity);
    field.setSingleLine(true);
    field.setTextSize(17);
    field.setTextColor(0xFFF0F8FF);
    field.setHintTextColor(0xFF7D919E);
    field.setPadding(dp(activity, 14), 0, dp(activity, 14), 0);
    field.setBackgroundDrawable(field());
    LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT
        , dp(activity, 47));
    layout.bottomMargin = dp(activity, 8);
    card.addView(field, layout);
    return field;
  }

  /**
   * Flat rounded rectangle with a 2-pixel border; shared by the button states, the field states
   * and the card.
   */
  static GradientDrawable panel(int fill, int stroke) {
    GradientDrawable drawable = new GradientDrawable();
    drawable.setColor(fill);
    drawable.setCornerRadius(12f);
    drawable.setStroke(2, stroke);
    return drawable;
  }

  /**
   * Must be called before the activity has set any content, because requestWindowFeature is only
   * accepted before setContentView, which this method calls at the end.
   */
  static LinearLayout shell(final Activity activity, String title
      , String subtitle) {
    activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
    activity.getWindow().setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN
        , WindowManager.LayoutParams.FLAG_FULLSCREEN);
    activity.getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    // Runs before the first dp call so that every size below uses the scaled density.
    Density.apply(activity.getResources(), activity);
    FrameLayout root = new FrameLayout(activity);
    // getIdentifier returns 0 when no mipmap of that name exists, so the plain colour is the
    // fallback.
    int background = activity.getResources().getIdentifier("bg_home"
        , "mipmap", activity.getPackageName());
    if (background != 0) {
      root.setBackgroundResource(background);
    } else {
      root.setBackgroundColor(0xFF0B1722);
    }
    View shade = new View(activity);
    shade.setBackgroundColor(0x6500070E);
    root.addView(shade, new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT
        , FrameLayout.LayoutParams.MATCH_PARENT));
    ScrollView scroll = new ScrollView(activity);
    scroll.setFillViewport(true);
    root.addView(scroll, new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT
        , FrameLayout.LayoutParams.MATCH_PARENT));
    LinearLayout column = new LinearLayout(activity);
    column.setOrientation(LinearLayout.VERTICAL);
    column.setGravity(Gravity.CENTER);
    column.setPadding(dp(activity, 22), dp(activity, 20), dp(activity, 22)
        , dp(activity, 20));
    scroll.addView(column, new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT
        , FrameLayout.LayoutParams.MATCH_PARENT));
    LinearLayout card = new LinearLayout(activity);
    card.setOrientation(LinearLayout.VERTICAL);
    card.setPadding(dp(activity, 30), dp(activity, 20), dp(activity, 30)
        , dp(activity, 22));
    card.setBackgroundDrawable(panel(0xE608111B, 0xFF7A929E));
    // Caps the card at 480 dp, but keeps 22 dp free on each side of narrow screens. At density 1.5
    // on a 1920-pixel width, min(720, 1920 − 66) = 720.
    int width = Math.min(dp(activity, 480)
        , activity.getResources().getDisplayMetrics().widthPixels
        - dp(activity, 44));
    column.addView(card, new LinearLayout.LayoutParams(width
        , LinearLayout.LayoutParams.WRAP_CONTENT));
    TextView brand = text(activity, "TORDEMEX", 17, 0xFF99AEBB);
    brand.setTypeface(Typeface.SERIF, Typeface.BOLD);
    card.addView(brand);
    TextView screen = text(activity, "ADAMANTIUM", 30, 0xFFE9F8FF);
    screen.setTypeface(Typeface.SERIF, Typeface.BOLD);
    screen.setShadowLayer(2f, 0f, 2f, 0xFF000000);
    card.addView(screen);
    View divider = new View(activity);
    divider.setBackgroundColor(0xFFCE8B53);
    ViewGroup.MarginLayoutParams space = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, dp(activity, 2));
    space.setMargins(dp(activity, 25), dp(activity, 8), dp(activity, 25)
        , dp(activity, 12));
    card.addView(divider, space);
    card.addView(text(activity, title, 20, 0xFFE7F8FF));
    // subtitle must not be null, because only an empty string skips the line.
    if (subtitle.length() > 0) {
      card.addView(text(activity, subtitle, 13, 0xFFA5BAC8));
    }
    activity.setContentView(root);
    return card;
  }

  static TextView text(Activity activity, String value, int size, int color) {
    TextView text = new TextView(activity);
    text.setText(value);
    text.setTextSize(size);
    text.setTextColor(color);
    text.setGravity(Gravity.CENTER);
    text.setPadding(0, dp(activity, 5), 0, dp(activity, 5));
    return text;
  }
}
