/*
 * Builds the home screen in onCreate. Tab codes from HomePages fill pageNames, which the pager and
 * the tab grid both index by position, so a tab's position is its page's position. The TV page's
 * pager slot is a blank fragment, and the live area above the pager shows only while that page is
 * selected. setUpChannels wires the list's adapter, loader and preview player. A row click or a
 * ToStartPlayEvent from the EventBus goes through play(), whose guards can stop it before the
 * preview starts. Keys and touches reach the panel's handlers before the default dispatch.
 */
package com.main.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.leanback.widget.VerticalGridView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.favorite.FavoriteManager;
import app.favorite.LiveColumnManager;

import com.main.adapter.ChannelListAdapter;
import com.main.live.LiveChannelLoader;
import com.main.live.LiveManager;
import com.main.live.LivePlayerFragment;
import com.mine.ui.activity.PersonalActivity;
import com.quavilio.brasiliptv.R;
import com.module.event.ToStartPlayEvent;
import com.request.result.Channel;
import com.tordemex.adamantium.ui.PanelAccess;
import com.tordemex.adamantium.ui.PanelAdultUi;
import com.tordemex.adamantium.ui.PanelBridge;
import com.tordemex.adamantium.ui.PanelCatalog;
import com.tordemex.adamantium.ui.PanelCatalogSync;
import com.tordemex.adamantium.ui.PanelChannelFavorites;
import com.tordemex.adamantium.ui.PanelHomePolish;
import com.tordemex.adamantium.ui.PanelListLive;
import com.tordemex.adamantium.ui.PanelTouchNavigation;

import home.HomePages;
import home.HomeTab;
import home.HomeVodFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import portal.PortalHelper;
import search.SearchActivity;

/**
 * The home screen: a side menu of tabs, a pager with the live TV page and the VOD columns, the
 * live channel list with its preview, and the top and bottom buttons.
 */
public final class HomeActivity extends AppCompatActivity {
    /**
     * Wraps the preview fragment and its container. It is created in onCreate once the fragment is
     * committed.
     */
    LiveManager liveManager;
    MenuController menuController;
    HomeTabAdapter tabAdapter;
    /** The pages' codes, in tab order. */
    List<String> pageNames = new ArrayList<>();
    /** The live list's rows are its adapter's; the player is the live preview's. */
    ChannelListAdapter channelAdapter;
    LivePlayerFragment player;
    private ViewPager2 pager;
    private View liveLayout;
    private View menuLayout;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_home);
        final List<HomeTab> tabs = HomePages.INSTANCE.getTabs();
        for (HomeTab tab : tabs) pageNames.add(tab.code);
        // Runs once pageNames is filled, so the panel catalogue gets the tabs and codes complete
        // and in the same order.
        PanelCatalog.registerSections(tabs, pageNames);

        menuLayout = findViewById(R.id.mMenuLayout);
        menuController = new MenuController(menuLayout);
        tabAdapter = new HomeTabAdapter(this, tabs);
        ((VerticalGridView) findViewById(R.id.mGridTab)).setAdapter(tabAdapter);

        liveLayout = findViewById(R.id.mLiveLayout);
        pager = findViewById(R.id.mViewPager);
        // Keeps every page alive, so switching tabs does not recreate the VOD fragments.
        pager.setOffscreenPageLimit(tabs.size());
        pager.setAdapter(new FragmentStateAdapter(this) {
            // If getTvPage is not among the codes, indexOf gives -1, no position matches, and
            // every page becomes a VOD fragment.
            @Override
            public Fragment createFragment(int position) {
                // The TV page shows the live area above the pager, so its own page is empty.
                return position == pageNames.indexOf(HomePages.INSTANCE.getTvPage())
                        ? new Fragment() : HomeVodFragment.newInstance(pageNames.get(position));
            }

            @Override
            public int getItemCount() {
                return pageNames.size();
            }
        });
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Uses the same test as createFragment. For example, with the TV code at index 0,
                // page 0 shows the live area and page 1 hides it.
                boolean tv = position == pageNames.indexOf(HomePages.INSTANCE.getTvPage());
                liveLayout.setVisibility(tv ? View.VISIBLE : View.GONE);
                // Keeps the grid's mark on the tab of the page on screen, whether the change came
                // from a tab click or a swipe.
                tabAdapter.select(position);
            }
        });

        player = new LivePlayerFragment();
        // commitNow attaches the fragment at once, so it exists before LiveManager and any play
        // call use it.
        getSupportFragmentManager().beginTransaction().add(R.id.mFlMainLive, player).commitNow();
        // LiveManager copies the container's current size here as the size it returns to when full
        // screen ends, so the layout must already be set.
        liveManager = new LiveManager(player, findViewById(R.id.mFlMainLive));
        // Channels load after the player exists, because a row click plays through liveManager.
        setUpChannels();

        findViewById(R.id.mImgRecords).setOnClickListener(PanelHomePolish::notificationClick);
        findViewById(R.id.mIvFav).setOnClickListener(PanelChannelFavorites::open);
        // Two search buttons share the id: the top bar's and the bottom row's.
        for (int bar : new int[]{R.id.mNotificationBar, R.id.mLlFastBtn}) {
            // Looks the shared id up inside each bar, so both buttons get the listener.
            findViewById(bar).findViewById(R.id.mIvSearch)
                    .setOnClickListener(v -> startActivity(new Intent(this, SearchActivity.class)));
        }
        findViewById(R.id.mIvPersonal).setOnClickListener(v -> startActivity(new Intent(this, PersonalActivity.class)));
        // Registered last, so onStartPlay cannot run before the adapter and player are set up.
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void setUpChannels() {
        final ListView list = findViewById(R.id.mLvChannelList);
        // Also kept in the field, because play(), onStartPlay and the favourite handlers read rows
        // through channelAdapter.
        final ChannelListAdapter adapter = channelAdapter = new ChannelListAdapter(this);
        list.setAdapter(adapter);
        // Redraws the rows whenever LiveColumnManager reports a change to its channels.
        LiveColumnManager.INSTANCE.setOnChannelsChanged(adapter::notifyDataSetChanged);
        // The panel's key handler goes first. favoriteKey runs only when the panel's handler
        // returns false.
        list.setOnKeyListener((v, code, event) -> PanelChannelFavorites.key(v, code, event) || favoriteKey(list, code, event));
        // The column loads asynchronously, and until it answers the list has no rows.
        new LiveChannelLoader(this, adapter).load();
        list.setOnItemClickListener((parent, view, position, id) -> play(position));
    }

    /** Plays the list's channel at position on the preview, with its name under it. */
    private void play(int position) {
        // The cast means every row clicked here must be a Channel.
        Channel channel = (Channel) channelAdapter.getItem(position);
        // Short-circuits in order. If guardPlayback refuses, the other guards are not called. If
        // the adult or catalogue-sync guard returns true, the click stops there.
        if (!PanelAccess.guardPlayback() || PanelAdultUi.guard(channel) || PanelCatalogSync.guard(channel)) return;
        PanelAdultUi.prepareChannelClick(liveManager);
        // An unarmed player returns false, and then the current index and the name label stay as
        // they were.
        if (!liveManager.play(channel)) return;
        // The position is recorded only after the player accepted the channel.
        LiveColumnManager.INSTANCE.play(position);
        ((TextView) findViewById(R.id.mTvChannel))
                .setText(PanelHomePolish.channelName(channel, PanelBridge.string(channel, "name")));
        PanelListLive.ready(this);
    }

    /** A channel opened elsewhere (a favourite): its list is shown and it plays. */
    @Subscribe
    public void onStartPlay(ToStartPlayEvent event) {
        if (!PanelAccess.guardPlayback()) return;
        int index = LiveColumnManager.INSTANCE.getCurrentIndex();
        // A new ArrayList of the current channels becomes the rows, so the adapter does not hold
        // LiveColumnManager's own list object.
        channelAdapter.setChannels(new ArrayList(LiveColumnManager.INSTANCE.getCurrentChannels()));
        ((ListView) findViewById(R.id.mLvChannelList)).setSelection(index);
        // The index is checked against the new row count. With -1 or an index past the end, only
        // the selection moves and nothing plays.
        if (index >= 0 && index < channelAdapter.getCount()) play(index);
    }

    /**
     * Menu on a row of the list (in the adult live mode; elsewhere PanelChannelFavorites takes
     * it): the panel's favourite, else the portal's.
     */
    private boolean favoriteKey(ListView list, int code, KeyEvent event) {
        // Only Menu is handled here. Other keys go on to the ListView.
        if (code != KeyEvent.KEYCODE_MENU) return false;
        int position = list.getSelectedItemPosition();
        // Down and up both return true, but the toggle runs only on up, so one press changes the
        // favourite once. With no row selected (position -1), the key is consumed and nothing
        // changes. The portal favourite changes only when PanelListLive.toggle returns false.
        if (event.getAction() == KeyEvent.ACTION_UP && position >= 0 && !PanelListLive.toggle(this, position)) {
            portalFavorite(position);
        }
        return true;
    }

    /** Adds the channel to the portal's favourites, or deletes it from them. */
    private void portalFavorite(int position) {
        Channel channel = (Channel) channelAdapter.getItem(position);
        String code = channel.getChannelCode();
        // The local favourite set chooses between add and delete. LiveChannelLoader fills it
        // before the channels load.
        if (!FavoriteManager.instance.isFavorite(code)) {
            PortalHelper.Companion.get().addFavorite(code, "live").subscribe(added -> {
                // Local state and the mark change only in the success callback. A failed request
                // leaves them as they were and shows favoriteFailed's toast.
                FavoriteManager.instance.addFavorite(added, PanelBridge.string(channel, "supportVideoType"));
                channel.setFav(true);
                channelAdapter.notifyDataSetChanged();
            }, this::favoriteFailed);
        } else {
            // getFavorite supplies the portal's favourite id that the delete call needs.
            List<Integer> ids = Collections.singletonList(FavoriteManager.instance.getFavorite(channel).getId());
            PortalHelper.Companion.get().deleteFavorites(ids).subscribe(deleted -> {
                FavoriteManager.instance.removeFavorite(code);
                channel.setFav(false);
                channelAdapter.notifyDataSetChanged();
            }, this::favoriteFailed);
        }
    }

    private void favoriteFailed(Throwable error) {
        Toast.makeText(this, "No se pudo actualizar el favorito (" + error.getMessage() + ").", Toast.LENGTH_LONG).show();
    }

    /** Opens a tab's page and moves into it. */
    void showPage(int position) {
        // Passing false switches the page without the slide animation.
        pager.setCurrentItem(position, false);
        hideMenu(true);
    }

    /** Brings the side menu back, with the focus on the tabs. */
    public void showMenu() {
        hideMenu(false);
    }

    /** Hides the side menu so the page takes the width, or brings it back. */
    private void hideMenu(boolean hidden) {
        menuController.setHidden(hidden);
        // With the menu shown, the pages start at its layout width (for example, a 300px menu
        // gives leftMargin 300). With the menu hidden, the margin is 0 and they take the full
        // width.
        int left = hidden ? 0 : menuLayout.getLayoutParams().width;
        for (View page : new View[]{pager, liveLayout}) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) page.getLayoutParams();
            params.leftMargin = left;
            page.setLayoutParams(params);
        }
        // Focus moves to the tabs only when the menu comes back. Hiding leaves focus where the
        // page puts it.
        if (!hidden) findViewById(R.id.mGridTab).requestFocus();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The panel sees every key first and may consume it.
        if (PanelAdultUi.key(this, event)) return true;
        // Back with the menu hidden reopens the menu instead of leaving the screen. Both down and
        // up are consumed, so the default Back handling never sees them, and the menu opens on
        // release. With the menu visible, Back falls through to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && menuLayout.getVisibility() != View.VISIBLE) {
            if (event.getAction() == KeyEvent.ACTION_UP) hideMenu(false);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The default touch dispatch runs only when the panel's handler returns false.
        return PanelTouchNavigation.touch(this, event) || super.dispatchTouchEvent(event);
    }
}
