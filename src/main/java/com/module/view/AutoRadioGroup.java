package com.module.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/** The host's RadioGroup for layouts (the feedback dialog's native problem list). */
public class AutoRadioGroup extends RadioGroup {

    public AutoRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
