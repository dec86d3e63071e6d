package app.vod.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.vod.R;
import com.vod.ui.activity.VodCategoryActivity;
import com.vod.view.RadiusImageView;

import app.analytics.ScaleAnimator;
import app.analytics.VodNavigator;

import java.util.List;

/**
 * Binds a "more" tile that zooms the item through the adapter's animator on focus and opens the
 * category screen on click. A CategoryLaunchSetup built from the adapter goes to that screen.
 * Touch is never consumed, and bind ignores the list and position.
 */
public final class HorizonMoreViewHolder extends HorizonBaseViewHolder {
    private final RadiusImageView moreView;

    public HorizonMoreViewHolder(View itemView) {
        super(itemView);
        this.moreView = itemView.findViewById(R.id.mHorizonMore);
    }

    /**
     * Always returns false so the touch still reaches normal handling.
     */
    private static final boolean onMoreTouch(HorizonMoreViewHolder holder, View view, MotionEvent motionEvent) {
        return false;
    }

    private static final void onMoreFocusChange(HorizonListAdapter adapter, HorizonMoreViewHolder holder, View view, boolean hasFocus) {
        if (hasFocus) {
            ScaleAnimator.zoomInDefault(adapter.getScaleAnimator(), holder.itemView, 0.0f, 2, null);
        } else {
            ScaleAnimator.zoomOutDefault(adapter.getScaleAnimator(), holder.itemView, 0.0f, 2, null);
        }
    }

    private static final void onMoreClick(Context context, HorizonListAdapter adapter, View view) {
        VodNavigator.launch(VodNavigator.INSTANCE, context, VodCategoryActivity.class, null, new CategoryLaunchSetup(adapter), 2, null);
    }

    @Override
    public void bind(HorizonListAdapter adapter, Context context, List list, int position) {
        // Listeners are reset on each bind, so a reused holder captures the current adapter and
        // context.
        this.moreView.setOnFocusChangeListener((view, hasFocus) -> onMoreFocusChange(adapter, this, view, hasFocus));
        this.moreView.setOnClickListener(view -> onMoreClick(context, adapter, view));
        this.moreView.setOnTouchListener((view, event) -> onMoreTouch(this, view, event));
    }
}
