/*
 * Feeds a ViewPager2 with one panel fragment per personal-centre item, chosen by the item's title
 * string. getItemId maps each title to a fixed id from 201 to 210, createFragment maps it to a new
 * panel of the matching class, and any title outside those ten throws IllegalArgumentException.
 * The helpers find an existing panel through the fragment manager by the tag "f" plus its item id,
 * which is how FragmentStateAdapter tags the fragments it adds, so they see only panels the pager
 * has already created. setItems swaps the list and notifies the pager.
 */
package app.personal;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.mine.R;
import com.tordemex.adamantium.ui.PanelAccountFragment;

import java.util.ArrayList;
import java.util.List;

import app.panel.AboutPanelFragment;
import app.panel.FeedbackPanelFragment;
import app.panel.LockPanelFragment;
import app.panel.MemberCenterFragment;
import app.panel.OrderHistoryFragment;
import app.panel.PersonalPanel;
import app.panel.PlaybackSettingsFragment;
import app.panel.SetUpPanelFragment;
import app.panel.SharePanelFragment;
import app.panel.SubscribePanelFragment;

import kotlin.jvm.internal.Intrinsics;

public final class PersonalPagerAdapter extends FragmentStateAdapter {

    private final FragmentActivity activity;

    /**
     * Replaced by setItems, which keeps the caller's list object itself, so later changes the
     * caller makes to that list show up here.
     */
    private List<PersonalItem> items;

    public PersonalPagerAdapter(FragmentActivity activity) {
        super(activity);
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.activity = activity;
        this.items = new ArrayList();
    }

    /**
     * Returns true only when the index is below the item count, the panel has been created and
     * added, and it reports isReady; the found fragment is cast to PersonalPanel. For example, an
     * item titled with the feedback string gets id 206 and is looked up under the tag "f206".
     */
    public final boolean isPanelVisible(int i) {
        Fragment fragment;
        if (i < this.items.size()) {
            FragmentActivity fragmentActivity = this.activity;
            FragmentManager supportFragmentManager;
            if (fragmentActivity != null && (supportFragmentManager = fragmentActivity.getSupportFragmentManager()) != null) {
                fragment = supportFragmentManager.findFragmentByTag("f" + getItemId(i));
            } else {
                fragment = null;
            }
            if (fragment != null && ((PersonalPanel) fragment).isReady()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the created panel for an index, or null for an index past the end or a panel the
     * pager has not yet added.
     */
    public final PersonalPanel getPanel(int i) {
        Fragment fragment;
        if (i < this.items.size() && (fragment = this.activity.getSupportFragmentManager().findFragmentByTag("f" + getItemId(i))) != null) {
            return (PersonalPanel) fragment;
        }
        return null;
    }

    /**
     * Calls load only on a found panel whose isLoaded is false and returns true only in that case;
     * a panel that reports isLoaded is left alone and false is returned.
     */
    public final boolean refreshPanel(int i) {
        Fragment fragment;
        if (i < this.items.size() && (fragment = this.activity.getSupportFragmentManager().findFragmentByTag("f" + getItemId(i))) != null && !((PersonalPanel) fragment).isLoaded()) {
            ((PersonalPanel) fragment).load();
            return true;
        }
        return false;
    }

    /**
     * FragmentStateAdapter asks this whether saved state for an id still belongs to a live item:
     * it does while one of the current items has that id.
     */
    @Override // androidx.viewpager2.adapter.FragmentStateAdapter
    public boolean containsItem(long itemId) {
        // A linear scan that recomputes each item's id from its title, so an unknown title makes
        // getItemId throw here too.
        for (int i = 0; i < this.items.size(); i++) {
            if (getItemId(i) == itemId) {
                return true;
            }
        }
        return false;
    }

    @Override // androidx.viewpager2.adapter.FragmentStateAdapter, androidx.recyclerview.widget.RecyclerView.Adapter
    public long getItemId(int i) {
        long id;
        String title = this.items.get(i).getTitle();
        if (Intrinsics.areEqual(title, this.activity.getResources().getString(R.string.personal_my_account))) {
            id = 201;
        } else if (Intrinsics.areEqual(title, this.activity.getResources().getString(R.string.personal_my_subscribe))) {
            id = 202;
        } else if (Intrinsics.areEqual(title, this.activity.getResources().getString(R.string.personal_share_app))) {
            id = 203;
        } else if (Intrinsics.areEqual(title, this.activity.getResources().getString(R.string.personal_lock))) {
            id = 204;
        } else if (Intrinsics.areEqual(title, this.activity.getResources().getString(R.string.personal_playback_settings))) {
            id = 205;
        } else if (Intrinsics.areEqual(title, this.activity.getResources().getString(R.string.personal_feedback))) {
            id = 206;
        } else if (Intrinsics.areEqual(title, this.activity.getResources().getString(R.string.about_me))) {
            id = 207;
        } else if (Intrinsics.areEqual(title, this.activity.getResources().getString(R.string.personal_set_up))) {
            id = 208;
        } else if (Intrinsics.areEqual(title, this.activity.getResources().getString(R.string.personal_member_center))) {
            id = 209;
        } else {
            // A title that matches none of the ten strings gets no id and throws instead.
            if (!Intrinsics.areEqual(title, this.activity.getResources().getString(R.string.personal_order_history))) {
                throw new IllegalArgumentException("未知标题: " + this.items.get(i).getTitle());
            }
            id = 210;
        }
        return id;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.items.size();
    }

    @Override // androidx.viewpager2.adapter.FragmentStateAdapter
    public Fragment createFragment(int i) {
        PersonalPanel panel;
        String title = this.items.get(i).getTitle();
        if (Intrinsics.areEqual(title, this.activity.getResources().getString(R.string.personal_my_account))) {
            panel = new PanelAccountFragment();
        } else if (Intrinsics.areEqual(title, this.activity.getResources().getString(R.string.personal_my_subscribe))) {
            panel = new SubscribePanelFragment();
        } else if (Intrinsics.areEqual(title, this.activity.getResources().getString(R.string.personal_share_app))) {
            panel = new SharePanelFragment();
        } else if (Intrinsics.areEqual(title, this.activity.getResources().getString(R.string.personal_lock))) {
            panel = new LockPanelFragment();
        } else if (Intrinsics.areEqual(title, this.activity.getResources().getString(R.string.personal_playback_settings))) {
            panel = new PlaybackSettingsFragment();
        } else if (Intrinsics.areEqual(title, this.activity.getResources().getString(R.string.personal_feedback))) {
            panel = new FeedbackPanelFragment();
        } else if (Intrinsics.areEqual(title, this.activity.getResources().getString(R.string.about_me))) {
            panel = new AboutPanelFragment();
        } else if (Intrinsics.areEqual(title, this.activity.getResources().getString(R.string.personal_set_up))) {
            panel = new SetUpPanelFragment();
        } else if (Intrinsics.areEqual(title, this.activity.getResources().getString(R.string.personal_member_center))) {
            panel = new MemberCenterFragment();
        } else {
            if (!Intrinsics.areEqual(title, this.activity.getResources().getString(R.string.personal_order_history))) {
                throw new IllegalArgumentException("未知标题: " + this.items.get(i).getTitle());
            }
            panel = new OrderHistoryFragment();
        }
        Log.i("test", "createFragment: " + i + ", fragment: " + panel);
        return panel;
    }

    public final void setItems(List list) {
        // A null list keeps the current items, yet notifyDataSetChanged still runs, so the whole
        // pager is told its data changed either way.
        if (list != null) {
            this.items = list;
        }
        notifyDataSetChanged();
    }
}
