/*
 * Shows one entry of a recommendation schedule at a time and cycles through them on a timer posted
 * to the view itself. bind resets to the first entry. show picks the entry at index modulo the
 * list size, loads its name and poster, and posts advance when there is more than one entry and a
 * positive interval. A click offers the shown entry to PanelBridge.play and otherwise opens the
 * details screen with its content id.
 */
package com.vod.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.analytics.PosterLoader;
import app.analytics.VodNavigator;

import com.request.result.ContentList;
import com.request.result.RecommendList;
import com.tordemex.adamantium.ui.PanelBridge;
import com.vod.R;
import com.vod.ui.activity.VodDetailsActivity;

import java.util.List;

/** A banner slot: the items of its recommendation schedule in turn, each changeSeconds; opened on click. */
public class RecommendView extends FrameLayout {
    private RecommendList recommend;
    private ContentList currentContent;
    private final ImageView poster;
    private final TextView name;
    private final Runnable next = this::advance;
    /**
     * Grows without wrapping; show takes it modulo the list size, so index 7 with 3 entries shows
     * entry 1.
     */
    private int index;

    public RecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_recommend, this, true);
        poster = findViewById(R.id.mIvPoster);
        name = findViewById(R.id.mTvName);
        setFocusable(true);
        setOnClickListener(view -> open());
    }

    public void bind(RecommendList schedule) {
        recommend = schedule;
        index = 0;
        show();
    }

    /** Shows the entry at index, and the next one changeSeconds later. */
    private void show() {
        // Dropping any pending advance first keeps a rebind from leaving two timers running.
        removeCallbacks(next);
        List<ContentList> items = recommend.getContentList();
        currentContent = items == null || items.isEmpty() ? null : items.get(index % items.size());
        name.setText(currentContent == null ? "" : currentContent.getName());
        PosterLoader.loadPosters(PosterLoader.INSTANCE, currentContent == null ? null : currentContent.getPosterList(),
                PosterLoader.PosterType.Poster, poster, getContext(), R.drawable.bg_placehoder, 0, 32, null);
        if (items != null && items.size() > 1 && recommend.getChangeSeconds() > 0) {
            postDelayed(next, recommend.getChangeSeconds() * 1000L);
        }
    }

    /** A slot hidden since (PanelAdultUi.header) stops moving. */
    private void advance() {
        // A hidden slot returns without reposting, so cycling stops until bind runs again.
        if (getVisibility() != VISIBLE) return;
        index++;
        show();
    }

    private void open() {
        // A final local for the extras lambda, holding the entry shown at click time.
        final ContentList content = currentContent;
        // When PanelBridge.play returns true it has handled the click, and the details screen
        // isn't opened.
        if (content == null || PanelBridge.play(this, content)) return;
        VodNavigator.INSTANCE.startActivity(getContext(), VodDetailsActivity.class, null, extras -> {
            extras.put("extra_content_id", content.getContentId());
            return kotlin.Unit.INSTANCE;
        });
    }
}
