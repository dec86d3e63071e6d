/*
 * Rescales the given Resources' display metrics so one density unit is the display's longer side
 * over 1280 pixels, with a per-thread flag that skips nested calls.
 */
package com.tordemex.adamantium.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class Density {

  private static final ThreadLocal BUSY = new ThreadLocal();

  public static Resources apply(Resources resources, Activity activity) {
    // A nested call on the same thread returns the resources unchanged.
    if (Boolean.TRUE.equals(BUSY.get())) {
      return resources;
    }
    BUSY.set(Boolean.TRUE);
    try {
      DisplayMetrics metrics = new DisplayMetrics();
      activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
      int pixels = Math.max(metrics.widthPixels, metrics.heightPixels);
      if (pixels > 0) {
        // For example, 2560 pixels gives factor 2.0 and densityDpi 320.
        float factor = pixels / 1280.0f;
        DisplayMetrics scaled = resources.getDisplayMetrics();
        scaled.density = factor;
        scaled.scaledDensity = factor;
        scaled.densityDpi = Math.round(factor * DisplayMetrics.DENSITY_DEFAULT);
      }
    } catch (Throwable ignored) {
    } finally {
      // Cleared even after an error, so later calls rescale again.
      BUSY.remove();
    }
    return resources;
  }
}
