package quickadapter;

import android.view.View;

/** A row of a BaseRecyclerAdapter. */
public class BaseViewHolder extends QuickViewHolder {
    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
