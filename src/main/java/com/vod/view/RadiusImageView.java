package com.vod.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** A poster image that shows as selected while its tile has the focus. */
public class RadiusImageView extends ImageView {

    public RadiusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setForceFocus(boolean focused) {
        setSelected(focused);
    }
}
