/*
 * Draws a bitmap frame around the live preview, but only while that preview is visible and not
 * stretched to full width. The constructor builds a two-contour path in the bitmap's own pixel
 * space. draw finds the preview once, decodes the bitmap once, and then scales the canvas from
 * that pixel space to the view size. It clips to the ring and paints the bitmap so that only the
 * band between the two contours appears.
 */
package com.tordemex.adamantium.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.core.sysopt.mark.live.FocusBorderView;

public final class HomePlayerFrame extends FocusBorderView {

  private final Paint paint
      = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
  /**
   * With EVEN_ODD fill, the region inside the inner contour is excluded, so the clip is only the
   * band between the outer and inner outlines.
   */
  private final Path ring = new Path();
  private Bitmap frame;
  private View preview;

  public HomePlayerFrame(Context context, AttributeSet attributes) {
    super(context, attributes);
    ring.setFillType(Path.FillType.EVEN_ODD);
    // The outer contour spans x 44 to 1492 and y 38 to 801, that is 1448 by 763 units, which are
    // the divisors used in draw.
    ring.moveTo(65f, 38f);
    ring.lineTo(1471f, 38f);
    ring.lineTo(1492f, 57f);
    ring.lineTo(1492f, 780f);
    ring.lineTo(1473f, 801f);
    ring.lineTo(65f, 801f);
    ring.lineTo(44f, 780f);
    ring.lineTo(44f, 58f);
    ring.close();
    ring.moveTo(151f, 124f);
    ring.lineTo(1382f, 124f);
    ring.lineTo(1405f, 148f);
    ring.lineTo(1405f, 310f);
    ring.lineTo(1423f, 337f);
    ring.lineTo(1423f, 494f);
    ring.lineTo(1405f, 521f);
    ring.lineTo(1405f, 690f);
    ring.lineTo(1380f, 712f);
    ring.lineTo(1238f, 712f);
    ring.lineTo(1214f, 734f);
    ring.lineTo(317f, 734f);
    ring.lineTo(292f, 712f);
    ring.lineTo(153f, 712f);
    ring.lineTo(132f, 691f);
    ring.lineTo(132f, 519f);
    ring.lineTo(114f, 496f);
    ring.lineTo(114f, 337f);
    ring.lineTo(132f, 310f);
    ring.lineTo(132f, 149f);
    ring.close();
  }

  @Override
  public void draw(Canvas canvas) {
    super.draw(canvas);
    if (getVisibility() != View.VISIBLE || getWidth() == 0 || getHeight() == 0) {
      return;
    }
    // The preview is found once through the parent and cached. If it was not found, the lookup
    // runs again on each draw.
    if (preview == null && getParent() instanceof View) {
      int id = getResources().getIdentifier("mFlMainLive", "id"
          , getContext().getPackageName());
      preview = ((View) getParent()).findViewById(id);
    }
    if (preview == null || preview.getVisibility() != View.VISIBLE) {
      return;
    }
    ViewGroup.LayoutParams layout = preview.getLayoutParams();
    // A MATCH_PARENT width is treated as full-screen playback, where no frame is drawn.
    if (layout == null || layout.width == ViewGroup.LayoutParams.MATCH_PARENT) {
      return;
    }
    if (frame == null) {
      int resource = getResources().getIdentifier("adamantium_player_frame"
          , "drawable", getContext().getPackageName());
      if (resource == 0) {
        return;
      }
      BitmapFactory.Options options = new BitmapFactory.Options();
      // Turns off density scaling so that the bitmap's pixels stay in the same coordinates as the
      // ring path.
      options.inScaled = false;
      frame = BitmapFactory.decodeResource(getResources(), resource, options);
    }
    if (frame == null) {
      return;
    }
    int save = canvas.save();
    // Maps the 1448×763 outer box onto the view. A 724×381.5 view gives a scale of 0.5; the
    // translate then moves design point (44, 38) to the view's origin.
    canvas.scale(getWidth() / 1448f, getHeight() / 763f);
    canvas.translate(-44f, -38f);
    canvas.clipPath(ring);
    canvas.drawBitmap(frame, 0f, 0f, paint);
    // Restores the saved state so that the scale, the translate and the clip do not leak into
    // later drawing.
    canvas.restoreToCount(save);
  }
}
