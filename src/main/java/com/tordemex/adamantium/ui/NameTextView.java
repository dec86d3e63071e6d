/*
 * A TextView that always shows the fixed product name; each setText call that reaches this
 * overload keeps only its buffer type.
 */
package com.tordemex.adamantium.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class NameTextView extends TextView {

  public NameTextView(Context context, AttributeSet attributes) {
    super(context, attributes);
  }

  @Override
  public void setText(CharSequence source, TextView.BufferType type) {
    super.setText("TORDEMEX ADAMANTIUM", type);
  }
}
