/*
 * Binds one title per HomeTab into the home screen's tab grid and marks one position as selected.
 * HomeActivity calls select() whenever the pager changes page. A focus is reported to
 * PanelAdultUi. A click is offered to PanelAdultUi first and opens the page through showPage only
 * when the panel does not take it.
 */
package com.main.ui.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavilio.brasiliptv.R;
import com.tordemex.adamantium.ui.PanelAdultUi;

import home.HomeTab;

import java.util.List;

/** The home screen's tabs; a tab's focus and click go to the panel first, then open its page. */
public final class HomeTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final HomeActivity activity;
    private final List<HomeTab> tabs;
    /**
     * Starts at 0, the first tab, until the pager reports a page.
     */
    private int selected;

    HomeTabAdapter(HomeActivity activity, List<HomeTab> tabs) {
        this.activity = activity;
        this.tabs = tabs;
    }

    /** Marks the tab of the page on screen. */
    public void select(int position) {
        int previous = selected;
        selected = position;
        // Both rows rebind so the old mark clears and the new one shows. When the two positions
        // are the same, that row simply rebinds twice.
        notifyItemChanged(previous);
        notifyItemChanged(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tab_recyclerview, parent, false);
        return new RecyclerView.ViewHolder(view) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        view.setId(View.generateViewId());
        ((TextView) view.findViewById(R.id.mTextTitle)).setText(tabs.get(position).titleStr);
        view.setSelected(position == selected);
        view.setOnFocusChangeListener((v, focused) -> {
            // The holder's position is read when the event fires, not when the row was bound, so
            // it stays correct after rows move.
            if (focused) PanelAdultUi.nativeFocus(activity, holder.getBindingAdapterPosition());
        });
        view.setOnClickListener(v -> {
            // Passes the same current position to the panel and to showPage, which uses it as the
            // pager index.
            int at = holder.getBindingAdapterPosition();
            if (!PanelAdultUi.nativeClick(activity, at)) activity.showPage(at);
        });
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }
}
