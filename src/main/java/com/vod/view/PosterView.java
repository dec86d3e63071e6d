package com.vod.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The card of one poster in a list; a tap on it opens its item. */
public class PosterView extends FrameLayout {

    public PosterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
