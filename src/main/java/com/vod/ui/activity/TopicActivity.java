package com.vod.ui.activity;

/** A topic: its name and the titles of its portal column. */
public class TopicActivity extends VodCategoryActivity {
    @Override
    protected String title() {
        return getIntent().getStringExtra("extra_topic_name");
    }

    @Override
    protected String columnCode() {
        return getIntent().getStringExtra("extra_topic_column_id");
    }
}
