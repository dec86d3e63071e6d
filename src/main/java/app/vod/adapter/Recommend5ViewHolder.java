package app.vod.adapter;

import android.view.View;

/** A banner row of 5 recommendation slots. */
public final class Recommend5ViewHolder extends RecommendRowViewHolder {

    public Recommend5ViewHolder(View itemView) {
        super(itemView);
    }
}
