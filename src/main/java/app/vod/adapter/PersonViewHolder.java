/*
 * Holds a category poster tile, looking up its image view once at creation so the adapter can load
 * into it through getPoster.
 */
package app.vod.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.vod.R;

/** A category poster. */
public final class PersonViewHolder extends RecyclerView.ViewHolder {
    private final ImageView poster;

    public PersonViewHolder(View itemView) {
        super(itemView);
        poster = itemView.findViewById(R.id.mIvPoster);
    }

    public ImageView getPoster() {
        return poster;
    }
}
