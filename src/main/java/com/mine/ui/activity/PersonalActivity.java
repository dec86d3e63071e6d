/*
 * Builds the personal centre's menu in onCreate. MenuFilter filters the ten items numbered 1 to 10
 * from TITLES. Each kept item gets a menu entry that opens the pager page at its index in the
 * filtered list, and two more entries open the general and the restricted favourites. A favourites
 * page lives in its own container, shown instead of the pager, and showPanel removes it again.
 * Keys reach that page first when it is a BaseMvpFragment. The screen finishes when a
 * ClosePersonalEvent arrives on the EventBus.
 */
package com.mine.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import app.panel.BaseMvpFragment;
import app.panel.FavoriteFragment;
import app.personal.PersonalItem;
import app.personal.PersonalPagerAdapter;

import com.mine.R;
import com.module.basemvp.BaseMVPActivity;
import com.module.event.ClosePersonalEvent;
import com.tordemex.adamantium.ui.MenuFilter;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The personal centre: a menu, the pager of panels (the menu's items less those MenuFilter drops)
 * and the favourites pages (general, and the parental-PIN-guarded one). It closes on
 * ClosePersonalEvent.
 */
public final class PersonalActivity extends BaseMVPActivity<Object> {
    /** Item types 1-10 in this order. */
    private static final int[] TITLES = {R.string.personal_my_account, R.string.personal_my_subscribe,
            R.string.personal_share_app, R.string.personal_lock, R.string.personal_playback_settings,
            R.string.personal_feedback, R.string.about_me, R.string.personal_set_up,
            R.string.personal_member_center, R.string.personal_order_history};
    private PersonalPagerAdapter adapter;
    private ViewPager2 pager;
    private View favorites;
    private ViewGroup menu;
    /**
     * The last entry clicked, or the first entry at start. A favourites page returns focus to it
     * on exit.
     */
    private View selected;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_personal);
        List<PersonalItem> all = new ArrayList<>();
        // Each type is the index plus one, so TITLES[0] gets type 1 and TITLES[9] gets type 10.
        for (int i = 0; i < TITLES.length; i++) all.add(new PersonalItem(getString(TITLES[i]), i + 1));
        // After filtering, a page's index is its position in this list, not its type. For example,
        // if type 2 is dropped, type 3's page is index 1.
        List<PersonalItem> items = MenuFilter.filter(all);
        pager = findViewById(R.id.mPanelPager);
        // Swiping is off, so pages change only through the menu.
        pager.setUserInputEnabled(false);
        adapter = new PersonalPagerAdapter(this);
        pager.setAdapter(adapter);
        adapter.setItems(items);
        favorites = findViewById(R.id.mFavoriteContainer);
        menu = findViewById(R.id.mMenu);
        for (int i = 0; i < items.size(); i++) {
            final int page = i;
            // The index is copied into a final local, so each lambda keeps its own page.
            entry(items.get(i).getTitle(), () -> showPanel(page));
        }
        entry(getString(R.string.personal_favorites), () -> showFavorites(false));
        entry(getString(R.string.personal_favorites_adult), () -> showFavorites(true));
        // Focus starts on the first entry. That is the first kept item, or the general favourites
        // entry when the filter leaves no items.
        selected = menu.getChildAt(0);
        selected.requestFocus();
        EventBus.getDefault().register(this);
    }

    private void entry(String title, Runnable open) {
        TextView entry = (TextView) LayoutInflater.from(this).inflate(R.layout.item_personal_menu, menu, false);
        entry.setText(title);
        entry.setOnClickListener(v -> {
            // The entry is recorded before it opens, so a favourites page opened by this click
            // uses this entry for its exit.
            selected = v;
            open.run();
        });
        menu.addView(entry);
    }

    /** Shows a panel of the pager and, once it is laid out, loads it and moves the focus into it. */
    private void showPanel(int page) {
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.mFavoriteContainer);
        // Any open favourites page is removed first, so onKeyDown stops sending keys to it.
        if (shown != null) getSupportFragmentManager().beginTransaction().remove(shown).commitNow();
        favorites.setVisibility(View.GONE);
        pager.setVisibility(View.VISIBLE);
        pager.setCurrentItem(page, false);
        // Posted so it runs after the pager has moved to the new page. refreshPanel reloads the
        // page, and focus moves into it only when isPanelVisible reports it shown.
        pager.post(() -> {
            adapter.refreshPanel(page);
            if (adapter.isPanelVisible(page)) adapter.getPanel(page).focusDetails();
        });
    }

    /** Opens a new favourites page; Left or Back from it (or an empty list) returns to the menu. */
    private void showFavorites(boolean restricted) {
        FavoriteFragment page = new FavoriteFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("is_restricted", restricted);
        page.setArguments(arguments);
        // Captured now, so the exit returns focus to the entry that opened this page even if
        // selected changes later.
        final View entry = selected;
        page.setExitCallback(() -> {
            entry.requestFocus();
            return Unit.INSTANCE;
        });
        pager.setVisibility(View.GONE);
        favorites.setVisibility(View.VISIBLE);
        // replace drops any earlier favourites page, so the container holds at most one.
        getSupportFragmentManager().beginTransaction().replace(R.id.mFavoriteContainer, page).commitNow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.mFavoriteContainer);
        // A BaseMvpFragment favourites page may consume the key. Otherwise, or with no page shown,
        // the default handling runs.
        if (page instanceof BaseMvpFragment && ((BaseMvpFragment<?>) page).onKeyDown(keyCode, event)) return true;
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe
    public void onClose(ClosePersonalEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
