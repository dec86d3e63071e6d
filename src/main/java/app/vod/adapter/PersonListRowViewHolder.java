/*
 * Shows a home row's categories in a horizontal list. Its PersonListAdapter is made on the first
 * bind and then reused, and later binds change only its column code and items.
 */
package app.vod.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vod.R;

import home.HomeVodExtra;

import java.util.ArrayList;

/** A row of the column's categories, as posters. */
public final class PersonListRowViewHolder extends HomeRowViewHolder {
    private final RecyclerView list;
    /**
     * Null until the first bind; its press-up callback wraps the columns adapter given at that
     * first bind.
     */
    private PersonListAdapter adapter;

    public PersonListRowViewHolder(View itemView) {
        super(itemView);
        list = itemView.findViewById(R.id.mRecyclerView);
        list.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false));
    }

    @Override
    public void bind(VodProgramsAdapter columns, Context context, HomeVodExtra row, int position, RecyclerView parent) {
        if (adapter == null) {
            adapter = new PersonListAdapter(context, pressUp(columns));
            list.setAdapter(adapter);
        }
        adapter.setColumnCode(columns.getColumnCode());
        // A null category list is shown as an empty one.
        adapter.setItems(row.getCategoryList() == null ? new ArrayList() : row.getCategoryList());
    }
}
