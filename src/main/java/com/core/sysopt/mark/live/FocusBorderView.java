package com.core.sysopt.mark.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The view that borders the home screen's live preview; subclasses draw the border. */
public class FocusBorderView extends View {

    public FocusBorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
