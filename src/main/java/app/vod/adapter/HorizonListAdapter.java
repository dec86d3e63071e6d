/*
 * Feeds a row's tiles to a RecyclerView. The count is the posters, or four placeholder tiles when
 * there are none, plus one trailing tile when more is on. The last position then inflates the more
 * layout and the rest the poster layout. Binding is left to the holders, which get the adapter for
 * its title, column code, press-up callback and shared scale animator.
 */
package app.vod.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.analytics.ScaleAnimator;

import com.vod.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * Tiles of a row: its posters, then a "more" tile when the row has a category to open. With no
 * posters yet it shows placeholder tiles.
 */
public final class HorizonListAdapter extends RecyclerView.Adapter<HorizonBaseViewHolder> {
    /**
     * PLACEHOLDERS is the number of tiles shown while the item list is empty.
     */
    private static final int ITEM = 0, MORE = 1, PLACEHOLDERS = 4;
    private final Context context;
    private final List items;
    private final String title;
    private final String columnCode;
    private final boolean more;
    private final Function1 pressUpListener;
    private final ScaleAnimator scaleAnimator = new ScaleAnimator();

    public HorizonListAdapter(Context context, List items, String title, String columnCode, boolean more,
            Function1 pressUpListener) {
        this.context = context;
        // A null list becomes an empty one, so the adapter shows placeholders instead of failing
        // on size.
        this.items = items == null ? new ArrayList() : items;
        this.title = title;
        this.columnCode = columnCode;
        // The more tile needs a category to open: a row with an empty column code never gets one,
        // whatever the caller passes.
        this.more = more && !columnCode.isEmpty();
        this.pressUpListener = pressUpListener;
    }

    public ScaleAnimator getScaleAnimator() {
        return scaleAnimator;
    }

    public Function1 getPressUpListener() {
        return pressUpListener;
    }

    public boolean isPlaceholder() {
        return items.isEmpty();
    }

    public String getColumnCode() {
        return columnCode;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is MORE; for example, three posters with more on give four items,
        // and position 3 is the more tile.
        return more && position == getItemCount() - 1 ? MORE : ITEM;
    }

    @Override
    public HorizonBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return viewType == MORE
                ? new HorizonMoreViewHolder(inflater.inflate(R.layout.item_column_horizon_more, parent, false))
                : new HorizonItemViewHolder(inflater.inflate(R.layout.item_column_horizon, parent, false));
    }

    @Override
    public void onBindViewHolder(HorizonBaseViewHolder holder, int position) {
        holder.bind(this, context, items, position);
    }

    @Override
    public int getItemCount() {
        // With no posters and more on this is 4 + 1 = 5; with seven posters and more off it is 7.
        return (isPlaceholder() ? PLACEHOLDERS : items.size()) + (more ? 1 : 0);
    }
}
