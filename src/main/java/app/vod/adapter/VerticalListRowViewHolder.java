/*
 * Shows a home row's content as a six-column grid. Each bind builds a HorizonListAdapter with no
 * title and no more tile, keyed to the column adapter's code.
 */
package app.vod.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vod.R;

import home.HomeVodExtra;

/** A grid of the row's posters. */
public final class VerticalListRowViewHolder extends HomeRowViewHolder {
    private static final int COLUMNS = 6;
    private final RecyclerView list;

    public VerticalListRowViewHolder(View itemView) {
        super(itemView);
        list = itemView.findViewById(R.id.mRecyclerView);
        list.setLayoutManager(new GridLayoutManager(itemView.getContext(), COLUMNS));
    }

    @Override
    public void bind(VodProgramsAdapter columns, Context context, HomeVodExtra row, int position, RecyclerView parent) {
        // Passing false keeps the grid to posters only, or to placeholders when the row has no
        // content.
        list.setAdapter(new HorizonListAdapter(context, row.getContentList(), "", columns.getColumnCode(), false,
                pressUp(columns)));
    }
}
