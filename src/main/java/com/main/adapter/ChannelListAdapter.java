/*
 * Feeds a ListView with channel rows. setChannels marks favourites on the given list through
 * FavoriteManager, keeps that list and redraws. getView reads each row's name and "fav" value
 * through PanelBridge, so rows are read without a fixed type. A row's number is its position plus
 * one, not a channel code.
 */
package com.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.favorite.FavoriteManager;

import com.quavilio.brasiliptv.R;
import com.tordemex.adamantium.ui.PanelBridge;
import com.tordemex.adamantium.ui.PanelHomePolish;

import java.util.ArrayList;

/** Rows of the live channel list: number, name and favourite mark. */
public final class ChannelListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Starts empty, so getCount is 0 and the list shows no rows until setChannels runs.
     */
    private ArrayList channels = new ArrayList();

    public ChannelListAdapter(Context context) {
        this.context = context;
    }

    public void setChannels(ArrayList list) {
        // Favourites are marked before the list is stored, so the first draw already shows them.
        // The caller's list is kept as the same object.
        FavoriteManager.instance.markFavorites(list);
        channels = list;
        notifyDataSetChanged();
    }

    /** Shows or hides the favourite mark of the row at position. */
    public void setFavorite(int position, boolean favorite) {
        // The position must be in range, or ArrayList.get throws.
        PanelBridge.set(channels.get(position), "fav", favorite);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the ListView offers one, and inflates a new row only
        // otherwise.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_channel, parent, false);
        Object channel = channels.get(position);
        ((TextView) row.findViewById(R.id.mTvChannelNumber)).setText(String.valueOf(position + 1));
        ((TextView) row.findViewById(R.id.mTvChannelName))
                .setText(PanelHomePolish.channelName(channel, PanelBridge.first(channel, "showChannelName", "name")));
        // Only an exact Boolean.TRUE shows the mark. Null, false or any other value hides it with
        // GONE, so a reused row never keeps an earlier row's mark.
        row.findViewById(R.id.mTvChannelFav)
                .setVisibility(Boolean.TRUE.equals(PanelBridge.get(channel, "fav")) ? View.VISIBLE : View.GONE);
        return row;
    }
}
