/*
 * Draws the drawable named adamantium_card_frame stretched over a view's full bounds. The Framed
 * layouts call this after drawing their children.
 */
package com.tordemex.adamantium.ui;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.WeakHashMap;

public final class Frames {

  /**
   * Holds one drawable per view, so setting bounds on one view's frame does not disturb another's;
   * the weak keys drop an entry once its view is collected.
   */
  private static final WeakHashMap CACHE = new WeakHashMap();

  public static void draw(View view, Canvas canvas) {
    Drawable frame = (Drawable) CACHE.get(view);
    if (frame == null) {
      int resource = view.getResources().getIdentifier("adamantium_card_frame"
          , "drawable", view.getContext().getPackageName());
      if (resource == 0) {
        // No frame resource means nothing is drawn, and the lookup is retried on the next draw.
        return;
      }
      frame = view.getResources().getDrawable(resource);
      CACHE.put(view, frame);
    }
    frame.setBounds(0, 0, view.getWidth(), view.getHeight());
    frame.draw(canvas);
  }
}
