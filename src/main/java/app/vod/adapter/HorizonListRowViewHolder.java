/*
 * Binds a home row as a title over a horizontal poster list. Both title and column code come from
 * the row's first category, and each bind builds a fresh HorizonListAdapter over the row's
 * content.
 */
package app.vod.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vod.R;

import home.HomeVodExtra;
import home.PersonCategoryItem;

/** A titled row of posters; its title and code come from the row's first category. */
public final class HorizonListRowViewHolder extends HomeRowViewHolder {
    private final TextView title;
    private final RecyclerView list;

    public HorizonListRowViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.mTvTitle);
        list = itemView.findViewById(R.id.mRecyclerView);
        list.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false));
    }

    @Override
    public void bind(VodProgramsAdapter columns, Context context, HomeVodExtra row, int position, RecyclerView parent) {
        // A null or empty category list, or a null title or code, falls back to empty strings. An
        // empty code then keeps the adapter from adding its more tile.
        PersonCategoryItem category = row.getCategoryList() == null || row.getCategoryList().isEmpty()
                ? null : row.getCategoryList().get(0);
        String name = category == null || category.getTitle() == null ? "" : category.getTitle();
        String code = category == null || category.getCode() == null ? "" : category.getCode();
        title.setText(name);
        // The press-up callback forwards key presses to the column adapter's listener.
        list.setAdapter(new HorizonListAdapter(context, row.getContentList(), name, code, true, pressUp(columns)));
    }
}
