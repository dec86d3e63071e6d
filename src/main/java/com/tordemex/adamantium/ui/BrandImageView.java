/*
 * An ImageView that shows the drawable named adamantium_wordmark, if the package has one. The
 * constructor and each of the three image setters call showBrand and ignore their argument.
 */
package com.tordemex.adamantium.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BrandImageView extends ImageView {

  /**
   * Cached after the first successful lookup; it stays null while the resource is missing, so the
   * lookup repeats on each call.
   */
  private Drawable localBrand;

  public BrandImageView(Context context, AttributeSet attributes) {
    super(context, attributes);
    showBrand();
  }

  private void showBrand() {
    if (localBrand == null) {
      int resource = getResources().getIdentifier("adamantium_wordmark"
          , "drawable", getContext().getPackageName());
      if (resource == 0) {
        // With no wordmark resource the current image is left unchanged.
        return;
      }
      localBrand = getResources().getDrawable(resource);
    }
    super.setImageDrawable(localBrand);
  }

  @Override
  public void setImageBitmap(Bitmap bitmap) {
    showBrand();
  }

  @Override
  public void setImageDrawable(Drawable drawable) {
    showBrand();
  }

  @Override
  public void setImageResource(int resource) {
    showBrand();
  }
}
