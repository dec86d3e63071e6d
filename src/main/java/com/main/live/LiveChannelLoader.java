package com.main.live;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import app.favorite.FavoriteManager;
import app.favorite.LiveColumnManager;
import app.portal.LiveChannelPresenter;

import com.main.adapter.ChannelListAdapter;
import com.request.result.Channel;
import com.request.result.ChildColumn;
import com.request.result.GetLiveDataResult;
import com.tordemex.adamantium.ui.PanelAdultCatalog;
import com.tordemex.adamantium.ui.PanelAdultNative;
import com.tordemex.adamantium.ui.PanelAdultUi;
import com.tordemex.adamantium.ui.PanelBridge;

import java.util.ArrayList;
import java.util.List;

import portal.PortalHelper;
import prefs.SharedPreferenceManager;
import view.LiveChannelView;

/**
 * The TV page's channel column: loads it from the portal and lists it merged with the panel's
 * channels. The adult column below it is the panel's to load (PanelAdultNative), behind the PIN.
 */
public final class LiveChannelLoader implements LiveChannelView {
    /** The portal's live column the TV page shows, and its adult child column. */
    public static final int COLUMN = 3, ADULT_COLUMN = 4;
    private final Activity activity;
    private final ChannelListAdapter adapter;

    public LiveChannelLoader(Activity activity, ChannelListAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    public void load() {
        LiveColumnManager.INSTANCE.setColumn(COLUMN, new ChildColumn(ADULT_COLUMN));
        // "304" brings no channels, so a version goes out only while this process holds them.
        String version = LiveColumnManager.INSTANCE.getColumnChannels(COLUMN) == null ? ""
                : SharedPreferenceManager.INSTANCE.get(activity, String.valueOf(COLUMN));
        // The portal's favourites come first, so the rows are shown with their marks.
        Runnable channels = () -> new LiveChannelPresenter(this).loadChannels(COLUMN, version, false);
        PortalHelper.Companion.get().getFavorites().subscribe(data -> {
            FavoriteManager.instance.setFavoriteChannels(data.getFavoriteList());
            channels.run();
        }, error -> channels.run());
    }

    @Override
    public View getLoadingView() {
        return null;
    }

    @Override
    public void onLiveDataLoaded(GetLiveDataResult result, int channelType) {
        if (channelType != COLUMN || activity.isFinishing()) return;
        List<Channel> channels = result.getData() == null || result.getData().getChannelList() == null
                ? LiveColumnManager.INSTANCE.getColumnChannels(COLUMN) : result.getData().getChannelList();
        if (channels == null) return;
        LiveColumnManager.INSTANCE.setColumnChannels(COLUMN, channels);
        FavoriteManager.instance.markFavorites(channels);
        try {
            List merged = PanelBridge.merge(new ArrayList<>(channels), "canales", "");
            adapter.setChannels(PanelAdultCatalog.homeList(new ArrayList(merged)));
            LiveColumnManager.INSTANCE.setCurrentChannels(PanelAdultCatalog.playbackList(merged));
        } catch (Exception e) {
            Log.w("LiveChannels", "No se pudieron unir los canales del panel", e);
        }
        PanelAdultUi.channelsReady();
        PanelAdultNative.columnAvailable();
    }

    @Override
    public void onLiveDataError(String code, int channelType) {
        if (channelType == COLUMN && !activity.isFinishing()) {
            Toast.makeText(activity, "No se pudieron cargar los canales (" + code + ").", Toast.LENGTH_LONG).show();
        }
    }
}
