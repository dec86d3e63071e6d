package com.vod.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** The whole of one category of a VOD column, named by its title. */
public class VodCategoryActivity extends Activity {

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        TextView title = new TextView(this);
        String name = getIntent().getStringExtra("extra_title");
        title.setText(name == null ? "" : name);
        setContentView(title);
    }
}
