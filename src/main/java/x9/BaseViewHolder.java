package x9;

import android.view.View;

import quickadapter.QuickViewHolder;

/** A row of a BaseRecyclerAdapter. */
public class BaseViewHolder extends QuickViewHolder {
    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
