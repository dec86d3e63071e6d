package com.vod.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import app.vod.adapter.VodSimilarAdapter;

import com.request.result.AssetData;
import com.vod.R;

import java.util.List;

/** The scrolling body of the detail screen, with the related titles of what it shows. */
public class DetailScrollView extends ScrollView {
    AssetData asset;
    String playType;
    String contentId;

    public DetailScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the related titles in mGridRelated, from the given position, expanded or not. */
    public void setRelated(List related, int position, boolean expanded) {
        RecyclerView grid = findViewById(R.id.mGridRelated);
        if (!(grid.getAdapter() instanceof VodSimilarAdapter)) grid.setAdapter(new VodSimilarAdapter(null));
        VodSimilarAdapter adapter = (VodSimilarAdapter) grid.getAdapter();
        adapter.setPosition(position);
        adapter.setExpanded(expanded);
        adapter.setData(related);
        grid.scrollToPosition(position);
    }
}
