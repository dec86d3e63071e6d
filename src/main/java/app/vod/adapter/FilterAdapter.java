/*
 * Binds AssetList items into a six-column filter grid: the display name with its season split off,
 * a poster, tag icons, an update label and a score. convert fills these views per item and reads
 * the season into currentSeason, which bindUpdateText reads in the same pass. Focus zooms an item,
 * and a click either is taken by PanelBridge or opens the details screen. The key handler moves
 * focus across row edges through the grid view stored in onAttachedToRecyclerView. It bounces on
 * the last row using the count set by setItemTotal, so both should be in place before key input
 * arrives.
 */
package app.vod.adapter;

import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.module.bean.SeriesSeasonBean;
import com.request.result.AssetList;
import com.vod.R;
import com.vod.ui.activity.VodDetailsActivity;
import com.tordemex.adamantium.ui.PanelBridge;

import kotlin.Lazy;
import kotlin.LazyKt;

import app.analytics.PosterLoader;
import app.analytics.ScaleAnimator;
import app.analytics.SeriesTitleParser;
import app.analytics.VodNavigator;

import logging.Logger;

import naming.NameResolver;

import quickadapter.QuickAdapter;
import quickadapter.QuickViewHolder;

import settings.AppSettings;

import util.StringUtils;

import java.util.Objects;

public final class FilterAdapter extends QuickAdapter {
    /**
     * Created on first use and shared by every item for focus zoom and the right-edge shake.
     */
    private final Lazy animHelper = LazyKt.lazy(() -> new ScaleAnimator());
    /**
     * Null until the adapter is attached; while null, row-edge keys are still consumed but focus
     * does not move.
     */
    private androidx.leanback.widget.BaseGridView gridView;
    private boolean isFocusLocked;
    private boolean isRecycled;
    /**
     * Row count for the down-key bounce; zero or less turns the bounce off.
     */
    private int itemTotal;
    private String playEntrance = "";
    /**
     * Set together with playEntrance by setPlayEntrance and read back only through the static
     * getters.
     */
    private int playIndex;
    private String sortKey = "";
    /**
     * Season of the item being bound, reset to empty at the start of each convert.
     */
    private String currentSeason = "";

    public FilterAdapter() {
        super(R.layout.layout_item_filter, null, 2, null);
    }

    public static final int getPlayIndex(FilterAdapter adapter) {
        return adapter.playIndex;
    }

    public static final String getPlayEntrance(FilterAdapter adapter) {
        return adapter.playEntrance;
    }

    public final String getSortKey() {
        return this.sortKey;
    }

    public final void setPlayEntrance(String playEntrance, int playIndex) {
        this.playEntrance = playEntrance;
        this.playIndex = playIndex;
    }

    public final void setItemTotal(int itemTotal) {
        this.itemTotal = itemTotal;
    }

    @Override
    public void convertItem(QuickViewHolder holder, Object item) {
        // Every item must be an AssetList; anything else throws ClassCastException here.
        convert(holder, (AssetList) item);
    }

    protected void convert(QuickViewHolder holder, AssetList data) {
        TextView textName = holder.getView(R.id.mTextName);
        ImageView mImgPoster = holder.getView(R.id.mImgPoster);
        TextView textUpdate = holder.getView(R.id.mTextUpdate);
        TextView textScore = holder.getView(R.id.mTextScore);
        ImageView imgTsTag = holder.getView(R.id.mImgTsTag);
        ImageView img4kTag = holder.getView(R.id.mImg4kTag);
        ImageView imgSubtitleTag = holder.getView(R.id.mImgSubtitleTag);
        String name = data.getName();
        String alias = data.getAlias();
        String displayName = NameResolver.resolve(name, alias);
        // An item without a name shows neither the previous item's name nor its season.
        textName.setText("");
        this.currentSeason = "";
        if (StringUtils.isNotEmpty(displayName)) {
            Logger.debug("FilterAdapter", "name:" + displayName);
            // The parsed bean supplies both the shorter name shown and the season used for the
            // update label.
            SeriesSeasonBean seriesSeason = new SeriesTitleParser().parse(displayName);
            Logger.debug("VodProgramsAdapter", "seriesSeason:" + seriesSeason);
            displayName = seriesSeason.getName();
            // Must run before bindUpdateText, which reads this field.
            this.currentSeason = seriesSeason.getSeason();
            textName.setText(displayName);
        }
        // Loads the icon poster into the image, showing the placeholder drawable until it is
        // ready.
        PosterLoader.loadPosters(PosterLoader.INSTANCE, data.getPosterList(), PosterLoader.PosterType.Icon, mImgPoster, getContext(), R.drawable.bg_placehoder, 0, 32, null);
        // The TS tag shows only for content type "1", and the 4K tag only for type "3" with 4K
        // enabled in settings.
        imgTsTag.setVisibility(Objects.equals(data.getContentType(), "1") ? View.VISIBLE : View.GONE);
        img4kTag.setVisibility(!Objects.equals(data.getContentType(), "3") || !AppSettings.Companion.getInstance().is4kEnabled() ? View.GONE : View.VISIBLE);
        int subtitleVisibility = View.VISIBLE;
        // The subtitle tag needs both moreSubtitle equal to 1 and type "1"; either failing hides
        // it.
        if (data.getMoreSubtitle() != 1 || !Objects.equals(data.getType(), "1")) {
            subtitleVisibility = View.GONE;
        }
        imgSubtitleTag.setVisibility(subtitleVisibility);
        bindUpdateText(textUpdate, data);
        bindScore(textScore, data);
        // Listeners are set on every bind, so a reused holder's listeners capture the current item
        // and holder.
        holder.itemView.setOnClickListener(view -> onItemClick(this, data, view));
        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> onItemFocusChanged(this, view, hasFocus));
        holder.itemView.setOnKeyListener((view, keyCode, event) -> onItemKey(holder, this, view, keyCode, event));
    }

    private final ScaleAnimator getAnimHelper() {
        return (ScaleAnimator) this.animHelper.getValue();
    }

    public final boolean isFocusLocked() {
        return this.isFocusLocked;
    }

    public final boolean isRecycled() {
        return this.isRecycled;
    }

    /**
     * Only type "0" items show an update label.
     */
    private final void bindUpdateText(TextView textView, AssetList data) {
        Logger.debug("FilterAdapter", "bean:" + data);
        if (!Objects.equals(data.getType(), "0")) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            // With episodes still missing, the label shows season and update count, or just the
            // count when no season is known. With all episodes present it shows season-over, or is
            // hidden if there is no season.
            if (data.getUpdateCount() != data.getVolumnCount()) {
                if (StringUtils.isNotEmpty(this.currentSeason)) {
                    textView.setText(String.format(getContext().getString(R.string.program_update_to), this.currentSeason, data.getUpdateCount()));
                } else {
                    textView.setText(String.format(getContext().getString(R.string.detail_temp_set), data.getUpdateCount()));
                }
            } else if (StringUtils.isNotEmpty(this.currentSeason)) {
                textView.setText(String.format(getContext().getString(R.string.detail_season_over), this.currentSeason));
            } else {
                textView.setVisibility(View.GONE);
            }
        }
    }

    private final void bindScore(TextView textView, AssetList data) {
        // A score strictly between 0 and 10 becomes its whole and first-decimal digits, so 7.5
        // gives 7 and 5 in program_score, rendered as HTML. Exactly 10 shows as plain "10.0";
        // zero, negatives and values above 10 are hidden.
        if (!(data.getScore() > 0.0f && data.getScore() < 10.0f)) {
            if (data.getScore() == 10.0f) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(String.valueOf(data.getScore()));
            } else {
                textView.setVisibility(View.GONE);
            }
        } else {
            textView.setVisibility(View.VISIBLE);
            String format = String.format(getContext().getString(R.string.program_score), ((int) data.getScore()) % 10, ((int) (data.getScore() * 10f)) % 10);
            textView.setText(Html.fromHtml(format));
        }
    }

    private static final void onItemClick(FilterAdapter adapter, AssetList asset, View view) {
        // the panel bridge may take over the click
        if (PanelBridge.play(view, asset)) {
            return;
        }
        // Otherwise opens the details screen; FilterDetailSetup receives both the asset and this
        // adapter.
        VodNavigator.launch(VodNavigator.INSTANCE, adapter.getContext(), VodDetailsActivity.class, null, new FilterDetailSetup(asset, adapter), 2, null);
    }

    private static final void onItemFocusChanged(FilterAdapter adapter, View view, boolean hasFocus) {
        // Selected state follows focus, and the item zooms to 1.1 while focused.
        view.setSelected(hasFocus);
        if (hasFocus) {
            adapter.getAnimHelper().zoomIn(view, 1.1f);
            return;
        }
        adapter.getAnimHelper().zoomOut(view, 1.1f);
    }

    private static final boolean onItemKey(QuickViewHolder holder, FilterAdapter adapter, View v, int keyCode, KeyEvent event) {
        // six items per row: left/right cross row edges, right on the last item and down on the last row bounce
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // Left on a first-column item other than position 0 jumps to the previous row's last
            // item, e.g. 12 to 11. Position 0 falls through unhandled.
            if (holder.getAdapterPosition() != 0 && holder.getAdapterPosition() % 6 == 0) {
                androidx.leanback.widget.BaseGridView grid = adapter.gridView;
                if (grid != null) {
                    grid.setSelectedPositionSmooth(holder.getAdapterPosition() - 1);
                }
                return true;
            }
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Right on the very last item shakes it and consumes the key, e.g. position 19 of 20
            // items.
            if (holder.getAdapterPosition() + 1 == adapter.getItemCount()) {
                adapter.getAnimHelper().shakeHorizontal(v).start();
                return true;
            } else if (holder.getAdapterPosition() % 6 == 5 && holder.getAdapterPosition() + 1 < adapter.getItemCount()) {
                androidx.leanback.widget.BaseGridView grid = adapter.gridView;
                if (grid != null) {
                    grid.setSelectedPositionSmooth(holder.getAdapterPosition() + 1);
                }
                return true;
            }
        } else if (event.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_DPAD_DOWN || adapter.itemTotal <= 0 || holder.getAdapterPosition() < adapter.itemTotal - (adapter.itemTotal % 6 != 0 ? adapter.itemTotal % 6 : 6)) {
            return false;
        } else {
            new ScaleAnimator().shakeVertical(v).start();
            return true;
        }
        // Left and right presses that match no edge rule go to default focus handling.
        return false;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The recycler must be a leanback BaseGridView, or this cast throws ClassCastException.
        this.gridView = (androidx.leanback.widget.BaseGridView) recyclerView;
    }
}
