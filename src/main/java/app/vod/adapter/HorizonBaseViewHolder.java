/*
 * Base of the tiles a HorizonListAdapter binds; each bind gets the adapter, the whole item list
 * and its position rather than a single item.
 */
package app.vod.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/** A tile of a horizon row. */
public abstract class HorizonBaseViewHolder extends RecyclerView.ViewHolder {

    public HorizonBaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(HorizonListAdapter adapter, Context context, List list, int position);
}
