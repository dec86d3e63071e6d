package com.module.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** The host's spinner for pages that are loading. */
public class LoadingView extends ProgressBar {

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
