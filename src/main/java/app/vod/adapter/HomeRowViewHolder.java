package app.vod.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import home.HomeVodExtra;

/** A row of a home VOD column. */
public abstract class HomeRowViewHolder extends RecyclerView.ViewHolder {

    public HomeRowViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(VodProgramsAdapter adapter, Context context, HomeVodExtra row, int position,
            RecyclerView list);

    /** The column's press-up callback as the row adapters take it: a key handler that consumes. */
    static kotlin.jvm.functions.Function1 pressUp(VodProgramsAdapter adapter) {
        return event -> {
            if (adapter.getPressUpListener() != null) adapter.getPressUpListener().invoke();
            return Boolean.TRUE;
        };
    }
}
