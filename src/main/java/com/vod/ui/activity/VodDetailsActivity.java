package com.vod.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** The detail screen of a VOD title, named by its content id. */
public class VodDetailsActivity extends Activity {
    public static final String EXTRA_VOD_BEAN = "extra_vod_bean";

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        TextView title = new TextView(this);
        String id = getIntent().getStringExtra("extra_content_id");
        title.setText(id == null ? "" : id);
        setContentView(title);
    }
}
