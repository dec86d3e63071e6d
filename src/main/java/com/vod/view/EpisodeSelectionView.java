package com.vod.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.request.result.SimpleProgram;
import com.vod.R;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/** A row of a season's episodes; a click hands the listener the row's position and episode. */
public class EpisodeSelectionView extends HorizontalScrollView {
    private final LinearLayout row;
    private Function2<Integer, Object, Boolean> onItemClick;

    public EpisodeSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        addView(row);
    }

    /** Leaves room at the start of the row for the season picker beside it. */
    public void setOffset(boolean offset) {
        int start = offset ? Math.round(180 * getResources().getDisplayMetrics().density) : 0;
        row.setPadding(start, 0, 0, 0);
    }

    public void setOnItemClickListener(Function2<Integer, Object, Boolean> listener) {
        onItemClick = listener;
    }

    /** Shows these episodes; ready runs once the rows are laid out. */
    public void setEpisodes(ArrayList episodes, Function0 ready) {
        row.removeAllViews();
        for (int i = 0; i < episodes.size(); i++) {
            final int position = i;
            final SimpleProgram episode = (SimpleProgram) episodes.get(i);
            TextView item = new TextView(getContext());
            item.setText(episode.getName());
            item.setGravity(Gravity.CENTER);
            item.setTextColor(0xFFECF4FA);
            item.setPadding(24, 12, 24, 12);
            item.setBackgroundResource(R.drawable.vod_selector_bg_details_bnt);
            item.setFocusable(true);
            item.setOnClickListener(view -> {
                if (onItemClick != null) onItemClick.invoke(position, episode);
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = 12;
            row.addView(item, params);
        }
        post(ready::invoke);
    }

    /** Marks the row at index as the chosen one, read out as its episode number. */
    public void select(int index, int episode) {
        for (int i = 0; i < row.getChildCount(); i++) row.getChildAt(i).setSelected(i == index);
        if (index >= 0 && index < row.getChildCount()) {
            View chosen = row.getChildAt(index);
            chosen.setContentDescription("Episodio " + episode);
            smoothScrollTo(chosen.getLeft(), 0);
        }
    }
}
