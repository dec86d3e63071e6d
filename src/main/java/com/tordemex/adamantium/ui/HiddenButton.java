/*
 * A Button that is permanently gone, disabled, unfocusable and hidden from accessibility, together
 * with anything below it.
 */
package com.tordemex.adamantium.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class HiddenButton extends Button {

  /**
   * The constructor calls the super setters directly to set the locked state once; the overrides
   * below keep it locked.
   */
  public HiddenButton(Context context, AttributeSet attributes) {
    super(context, attributes);
    super.setVisibility(View.GONE);
    super.setFocusable(false);
    super.setFocusableInTouchMode(false);
    super.setEnabled(false);
    setImportantForAccessibility(
        View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(false);
  }

  @Override
  public void setFocusable(boolean focusable) {
    super.setFocusable(false);
  }

  @Override
  public void setFocusableInTouchMode(boolean focusable) {
    super.setFocusableInTouchMode(false);
  }

  /**
   * Any requested visibility, including VISIBLE, is turned into GONE.
   */
  @Override
  public void setVisibility(int visibility) {
    super.setVisibility(View.GONE);
  }
}
