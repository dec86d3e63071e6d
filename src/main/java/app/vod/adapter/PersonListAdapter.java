package app.vod.adapter;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.functions.Function1;

import com.vod.R;
import com.vod.ui.activity.KidsCategoryActivity;

import app.analytics.PosterLoader;
import app.analytics.ScaleAnimator;

import home.PersonCategoryItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Shows a row of category posters, each opening the kids category screen for its item on click.
 * The adapter keeps its own copy of the items, replaced through setItems. Focus zooms a poster,
 * and an up press goes to the press-up handler passed to the constructor. setColumnCode should run
 * before clicks, since its value goes to the screen being opened.
 */
public final class PersonListAdapter extends RecyclerView.Adapter {
    private Context context;
    private Function1 pressUpListener;
    private final ScaleAnimator focusAnimator = new ScaleAnimator();
    /**
     * Owned copy of the items; setItems refills it instead of keeping the caller's list.
     */
    private ArrayList items;
    /**
     * Passed to the category screen on click; empty until setColumnCode runs.
     */
    private String columnCode;

    public PersonListAdapter(Context mContext, Function1 mPressUpListener) {
        context = mContext;
        pressUpListener = mPressUpListener;
        columnCode = "";
        items = new ArrayList();
    }

    public void bindItem(PersonViewHolder holder, int position) {
        PersonCategoryItem item = (PersonCategoryItem) items.get(position);
        PosterLoader.loadPosters(PosterLoader.INSTANCE, item.getPosterList(), PosterLoader.PosterType.Poster, holder.getPoster(), context, R.drawable.bg_placehoder, 0, 32, null);
        // Listeners are set per bind, so a reused holder's poster captures the current item.
        holder.getPoster().setOnClickListener(view -> onItemClick(item, this, view));
        holder.getPoster().setOnKeyListener((view, keyCode, event) -> onItemKey(this, view, keyCode, event));
        holder.getPoster().setOnFocusChangeListener((view, hasFocus) -> onItemFocusChange(this, view, hasFocus));
        holder.getPoster().setOnTouchListener((view, event) -> onItemTouch(holder, view, event));
    }

    private static final boolean onItemTouch(PersonViewHolder holder, View view, MotionEvent motionEvent) {
        return false;
    }

    private static final void onItemClick(PersonCategoryItem item, PersonListAdapter personListAdapter, View view) {
        // A missing category id becomes 0, and a missing title or code becomes an empty string.
        KidsCategoryActivity.Companion.start(personListAdapter.context, item.getCategoryId() != null ? item.getCategoryId().intValue() : 0, item.getTitle() != null ? item.getTitle() : "", personListAdapter.columnCode, "home_vod" + item.getCode(), item.getPosterList(), item.getCode() != null ? item.getCode() : "");
    }

    /**
     * On a DPAD_UP press, the key is consumed only when the press-up
     * handler returns true.
     */
    private static final boolean onItemKey(PersonListAdapter adapter, View view, int keyCode, KeyEvent keyEvent) {
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            Function1 handler = adapter.pressUpListener;
            if (((Boolean) handler.invoke(keyEvent)).booleanValue()) {
                return true;
            }
        }
        return false;
    }

    private static final void onItemFocusChange(PersonListAdapter adapter, View view, boolean hasFocus) {
        if (hasFocus) {
            ScaleAnimator.zoomInDefault(adapter.focusAnimator, view, 0.0f, 2, null);
            return;
        }
        ScaleAnimator.zoomOutDefault(adapter.focusAnimator, view, 0.0f, 2, null);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every item uses the same layout; the view type is ignored.
        return new PersonViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_column_person, viewGroup, false));
    }

    public final void setColumnCode(String columnCode) {
        this.columnCode = columnCode;
    }

    public final void setItems(List list) {
        // Objects.equals compares the lists element by element, so equal contents skip the
        // refresh. Passing this adapter's own list is also equal, which keeps clear from emptying
        // it before addAll.
        if (!Objects.equals(this.items, list)) {
            this.items.clear();
            this.items.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((PersonViewHolder) viewHolder, i);
    }
}
