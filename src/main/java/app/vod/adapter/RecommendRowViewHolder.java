/*
 * Finds every RecommendView in the row's layout once, at creation. On each bind it pairs them in
 * layout order with the row's recommendation list: slot i gets entry i. Slots past the end of the
 * list are hidden, and so are their cards.
 */
package app.vod.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.request.result.RecommendList;
import com.tordemex.adamantium.ui.PanelAdultUi;
import com.vod.view.RecommendView;

import home.HomeVodExtra;

import java.util.ArrayList;
import java.util.List;

/** A banner row: each recommendation slot shows one schedule of the row's recommendList. */
public abstract class RecommendRowViewHolder extends HomeRowViewHolder {
    private final List<RecommendView> slots = new ArrayList<>();

    public RecommendRowViewHolder(View itemView) {
        super(itemView);
        collect(itemView);
    }

    /**
     * Walks the view tree depth first, so slots keep their layout order; it does not search inside
     * a RecommendView.
     */
    private void collect(View view) {
        if (view instanceof RecommendView) slots.add((RecommendView) view);
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i));
        }
    }

    @Override
    public void bind(VodProgramsAdapter adapter, Context context, HomeVodExtra row, int position, RecyclerView list) {
        List<RecommendList> schedules = row.getRecommendList();
        for (int i = 0; i < slots.size(); i++) {
            RecommendView slot = slots.get(i);
            RecommendList schedule = schedules != null && i < schedules.size() ? schedules.get(i) : null;
            // INVISIBLE rather than GONE keeps the empty slot's space, so the other slots stay
            // where the layout puts them.
            if (schedule == null) {
                slot.setVisibility(View.INVISIBLE);
                continue;
            }
            slot.setVisibility(View.VISIBLE);
            // When PanelAdultUi.header returns true, the slot is left unbound here.
            if (!PanelAdultUi.header(slot, schedule)) slot.bind(schedule);
        }
        // The card around a slot shows only with its slot.
        for (RecommendView slot : slots) ((View) slot.getParent()).setVisibility(slot.getVisibility());
    }
}
