package app.vod.adapter;

import android.view.View;

/** A banner row of 4 recommendation slots. */
public final class Recommend4ViewHolder extends RecommendRowViewHolder {

    public Recommend4ViewHolder(View itemView) {
        super(itemView);
    }
}
