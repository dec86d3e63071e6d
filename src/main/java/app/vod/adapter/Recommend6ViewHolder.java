package app.vod.adapter;

import android.view.View;

/** A banner row of 6 recommendation slots. */
public final class Recommend6ViewHolder extends RecommendRowViewHolder {

    public Recommend6ViewHolder(View itemView) {
        super(itemView);
    }
}
