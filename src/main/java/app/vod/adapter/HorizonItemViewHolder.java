/*
 * Binds one poster-and-name item of a horizontal row, using state owned by the HorizonListAdapter
 * passed to bind. The name view holds focus: focusing it marks the poster focused and zooms the
 * whole item with the adapter's animator. An up press goes to the adapter's press-up handler. In
 * placeholder mode the item is blanked; otherwise a click is offered to PanelBridge and falls back
 * to the details screen.
 */
package app.vod.adapter;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.jvm.functions.Function1;

import com.request.result.AssetList;
import com.vod.R;
import com.vod.ui.activity.VodDetailsActivity;
import com.vod.view.RadiusImageView;
import com.tordemex.adamantium.ui.PanelBridge;

import app.analytics.PosterLoader;
import app.analytics.ScaleAnimator;
import app.analytics.VodNavigator;

import java.util.List;

public final class HorizonItemViewHolder extends HorizonBaseViewHolder {
    private final LinearLayout columnLayout;
    private final RadiusImageView poster;
    private final TextView nameView;

    public HorizonItemViewHolder(View itemView) {
        super(itemView);
        this.columnLayout = itemView.findViewById(R.id.mColumnHorizonItem);
        this.poster = itemView.findViewById(R.id.mIvPoster);
        this.nameView = itemView.findViewById(R.id.mTvName);
    }

    /**
     * Never consumes a touch, so normal touch handling continues.
     */
    private static final boolean onColumnTouch(HorizonItemViewHolder holder, View view, MotionEvent motionEvent) {
        return false;
    }

    /**
     * On a DPAD_UP press, the key is consumed only when the press-up
     * handler returns true.
     */
    private static final boolean onNameKey(HorizonListAdapter adapter, View view, int keyCode, KeyEvent keyEvent) {
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            Function1 handler = adapter.getPressUpListener();
            if (((Boolean) handler.invoke(keyEvent)).booleanValue()) {
                return true;
            }
        }
        return false;
    }

    private static final void onNameFocusChange(HorizonItemViewHolder holder, HorizonListAdapter adapter, View view, boolean hasFocus) {
        if (hasFocus) {
            // The poster is marked focused while focus sits on the name view, and the whole item
            // view zooms.
            holder.poster.setForceFocus(true);
            ScaleAnimator.zoomInDefault(adapter.getScaleAnimator(), holder.itemView, 0.0f, 2, null);
            return;
        }
        holder.poster.setForceFocus(false);
        ScaleAnimator.zoomOutDefault(adapter.getScaleAnimator(), holder.itemView, 0.0f, 2, null);
    }

    private static final void onNameClick(HorizonListAdapter adapter, Context context, AssetList assetList, View view) {
        // A holder reused for a placeholder keeps the click listener from an earlier binding,
        // so this check stops it playing or opening details.
        if (!adapter.isPlaceholder()) {
            // the panel bridge may take over the click
            if (!PanelBridge.play(view, assetList)) {
                VodNavigator.launch(VodNavigator.INSTANCE, context, VodDetailsActivity.class, null, new HorizonDetailSetup(assetList, adapter), 2, null);
            }
        }
    }

    @Override
    public void bind(HorizonListAdapter adapter, Context context, List list, int position) {
        // Key and focus listeners are set before the placeholder check, so placeholder items still
        // zoom and pass up presses on.
        this.nameView.setOnKeyListener((view, keyCode, event) -> onNameKey(adapter, view, keyCode, event));
        this.nameView.setOnFocusChangeListener((view, hasFocus) -> onNameFocusChange(this, adapter, view, hasFocus));
        if (adapter.isPlaceholder()) {
            this.nameView.setText("");
            // Drops the poster a reused holder may still show, so the blank background shows.
            this.poster.setImageDrawable(null);
            this.poster.setBackgroundResource(R.drawable.bg_placehoder_vertical);
            return;
        }
        AssetList assetList = (AssetList) list.get(position);
        this.nameView.setText(assetList.getMShowName());
        // Clears the placeholder background this holder may keep from an earlier placeholder
        // binding.
        this.poster.setBackgroundResource(0);
        // Loads the icon poster URL, showing the vertical placeholder until it arrives.
        PosterLoader.loadImage(PosterLoader.INSTANCE, assetList.getMIconPosterUrl(), this.poster, context, R.drawable.bg_placehoder_vertical, 0, 16, null);
        this.nameView.setOnClickListener(view -> onNameClick(adapter, context, assetList, view));
        this.columnLayout.setOnTouchListener((view, event) -> onColumnTouch(this, view, event));
    }
}
