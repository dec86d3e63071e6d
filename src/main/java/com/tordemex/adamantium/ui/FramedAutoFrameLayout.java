/*
 * A FrameLayout from the autolayout library that draws the shared card frame over its children
 * after they are drawn.
 */
package com.tordemex.adamantium.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.zhy.autolayout.AutoFrameLayout;

public class FramedAutoFrameLayout extends AutoFrameLayout {

  public FramedAutoFrameLayout(Context context, AttributeSet attributes) {
    super(context, attributes);
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);
    Frames.draw(this, canvas);
  }
}
