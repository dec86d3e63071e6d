/*
 * Binds each filtered asset into a grid cell and routes its click, focus and key events. convert
 * resolves the display name and splits it into title and season, storing the season in
 * currentSeason so bindUpdateText can phrase the update line. It then sets the poster, tag icons
 * and score. Key handling assumes six cells per row, using the grid captured in
 * onAttachedToRecyclerView and the itemTotal set from outside to cross row edges or shake at the
 * grid's edges. A click either goes to PanelBridge.play or opens the details screen with the asset
 * and this adapter.
 */
package app.vod.adapter;

import android.text.Html;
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

import java.util.Arrays;
import java.util.Objects;

public final class FilterAdapter extends QuickAdapter {
    /**
     * Created on first use by a focus or right-key event; the zoom and horizontal shake on every
     * cell share this one instance.
     */
    private final Lazy animHelper = LazyKt.lazy(() -> new ScaleAnimator());
    /**
     * Null until the adapter is attached; while it is null the left and right row-crossing moves
     * are skipped, but the key is still consumed.
     */
    private androidx.leanback.widget.BaseGridView gridView;
    private boolean isFocusLocked;
    private boolean isRecycled;
    /**
     * Read only for the down-key bounce and set from outside, not taken from getItemCount, so it
     * stays 0 (no bounce) until setItemTotal is called.
     */
    private int itemTotal;
    private String playEntrance = "";
    private int playIndex;
    private String sortKey = "";
    /**
     * Per-bind scratch value: convert resets and fills it, and bindUpdateText reads it for the
     * same item, so it only has meaning between those two calls.
     */
    private String currentSeason = "";

    public FilterAdapter() {
        super(R.layout.layout_item_filter, null, 2, null);
    }

    /**
     * Static accessors read back the values stored by setPlayEntrance.
     */
    public static final int getPlayIndex(FilterAdapter adapter) {
        return adapter.playIndex;
    }

    public static final String getPlayEntrance(FilterAdapter adapter) {
        return adapter.playEntrance;
    }

    public final String getSortKey() {
        return this.sortKey;
    }

    public final void setPlayEntrance(String playEntrance2, int playIndex2) {
        this.playEntrance = playEntrance2;
        this.playIndex = playIndex2;
    }

    public final void setItemTotal(int itemTotal2) {
        this.itemTotal = itemTotal2;
    }

    @Override
    public void convertItem(QuickViewHolder holder, Object item) {
        // The base adapter passes items as Object; anything that is not an AssetList fails here
        // with ClassCastException.
        convert(holder, (AssetList) item);
    }

    protected void convert(QuickViewHolder holder, AssetList data) {
        TextView textName = (TextView) holder.getView(R.id.mTextName);
        ImageView mImgPoster = (ImageView) holder.getView(R.id.mImgPoster);
        TextView textUpdate = (TextView) holder.getView(R.id.mTextUpdate);
        TextView textScore = (TextView) holder.getView(R.id.mTextScore);
        ImageView imgTsTag = (ImageView) holder.getView(R.id.mImgTsTag);
        ImageView img4kTag = (ImageView) holder.getView(R.id.mImg4kTag);
        ImageView imgSubtitleTag = (ImageView) holder.getView(R.id.mImgSubtitleTag);
        String name = data.getName();
        String alias = data.getAlias();
        String textName2 = NameResolver.resolve(name, alias);
        // An item without a name shows neither the previous item's name nor its season.
        textName.setText("");
        this.currentSeason = "";
        if (StringUtils.isNotEmpty(textName2)) {
            Logger.debug("FilterAdapter", "name:" + textName2);
            SeriesSeasonBean seriesSeason = new SeriesTitleParser().parse(textName2);
            Logger.debug("VodProgramsAdapter", "seriesSeason:" + seriesSeason);
            textName2 = seriesSeason.getName();
            // Must run before bindUpdateText, which reads this field.
            this.currentSeason = seriesSeason.getSeason();
            textName.setText(textName2);
        }
        PosterLoader.loadPosters(PosterLoader.INSTANCE, data.getPosterList(), PosterLoader.PosterType.Icon, mImgPoster, getContext(), R.drawable.bg_placehoder, 0, 32, null);
        // Visibility 0 is VISIBLE and 8 is GONE: the first tag shows only for content type "1",
        // and the 4K tag only for content type "3" while the 4K setting is on.
        imgTsTag.setVisibility(Objects.equals(data.getContentType(), "1") ? 0 : 8);
        img4kTag.setVisibility(!Objects.equals(data.getContentType(), "3") || !AppSettings.Companion.getInstance().is4kEnabled() ? 8 : 0);
        // The subtitle tag needs both moreSubtitle == 1 and type "1"; failing either one hides it.
        int i = 0;
        if (data.getMoreSubtitle() != 1 || !Objects.equals(data.getType(), "1")) {
            i = 8;
        }
        imgSubtitleTag.setVisibility(i);
        bindUpdateText(textUpdate, data);
        bindScore(textScore, data);
        // Listeners are set again on every bind, so a reused holder acts on its current asset
        // rather than the one it held before.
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
     * Only type "0" items show this line, anchored bottom-centre (gravity 81 is BOTTOM |
     * CENTER_HORIZONTAL).
     */
    private final void bindUpdateText(TextView textView, AssetList data) {
        Logger.debug("FilterAdapter", "bean:" + data);
        if (!Objects.equals(data.getType(), "0")) {
            textView.setVisibility(8);
        } else {
            textView.setVisibility(0);
            textView.setGravity(81);
            // When updateCount differs from volumnCount with a season of "2" and an updateCount of
            // 5, program_update_to is filled with ("2", 5); without a season only the count fills
            // detail_temp_set. Equal counts show detail_season_over with the season, or hide the
            // line when there is no season.
            if (data.getUpdateCount() != data.getVolumnCount()) {
                if (StringUtils.isNotEmpty(this.currentSeason)) {
                    String string = getContext().getString(R.string.program_update_to);
                    String format = String.format(string, Arrays.copyOf(new Object[]{this.currentSeason, Integer.valueOf(data.getUpdateCount())}, 2));
                    textView.setText(format);
                } else {
                    String string2 = getContext().getString(R.string.detail_temp_set);
                    String format2 = String.format(string2, Arrays.copyOf(new Object[]{Integer.valueOf(data.getUpdateCount())}, 1));
                    textView.setText(format2);
                }
            } else if (StringUtils.isNotEmpty(this.currentSeason)) {
                String string3 = getContext().getString(R.string.detail_season_over);
                String format3 = String.format(string3, Arrays.copyOf(new Object[]{this.currentSeason}, 1));
                textView.setText(format3);
            } else {
                textView.setVisibility(8);
            }
        }
    }

    /**
     * Scores strictly between 0 and 10 fill program_score with the whole digit and the first
     * decimal digit, each taken % 10: 8.5 gives (int)8.5 % 10 = 8 and (int)85.0 % 10 = 5, and the
     * result is parsed as HTML. Exactly 10 shows as plain "10.0". Zero, negatives, values above 10
     * and NaN hide the view.
     */
    private final void bindScore(TextView textView, AssetList data) {
        if (!(data.getScore() > 0.0f && data.getScore() < 10.0f)) {
            if (data.getScore() == 10.0f) {
                textView.setVisibility(0);
                textView.setText(String.valueOf(data.getScore()));
            } else {
                textView.setVisibility(8);
            }
        } else {
            textView.setVisibility(0);
            String string = getContext().getString(R.string.program_score);
            String format = String.format(string, Arrays.copyOf(new Object[]{Integer.valueOf(((int) data.getScore()) % 10), Integer.valueOf(((int) (data.getScore() * ((float) 10))) % 10)}, 2));
            textView.setText(Html.fromHtml(format));
        }
    }

    private static final void onItemClick(FilterAdapter this$0, AssetList asset, View view) {
        // the panel bridge may take over the click
        if (PanelBridge.play(view, asset)) {
            return;
        }
        VodNavigator.launch(VodNavigator.INSTANCE, this$0.getContext(), VodDetailsActivity.class, null, new FilterDetailSetup(asset, this$0), 2, null);
    }

    private static final void onItemFocusChanged(FilterAdapter this$0, View view, boolean hasFocus) {
        // Selected state mirrors focus, and the cell zooms to 1.1x on focus gain and back on loss
        // through the shared animator.
        view.setSelected(hasFocus);
        if (hasFocus) {
            ScaleAnimator d = this$0.getAnimHelper();
            d.zoomIn(view, 1.1f);
            return;
        }
        ScaleAnimator d2 = this$0.getAnimHelper();
        d2.zoomOut(view, 1.1f);
    }

    private static final boolean onItemKey(QuickViewHolder $holder, FilterAdapter this$0, View v, int keyCode, KeyEvent event) {
        // six items per row: left/right cross row edges, right on the last item and down on the last row bounce
        if (event.getAction() == 0 && keyCode == 21) {
            // Left on a row's first cell, e.g. position 6, selects position 5 at the end of the
            // previous row; position 0 falls through unconsumed.
            if ($holder.getAdapterPosition() != 0 && $holder.getAdapterPosition() % 6 == 0) {
                androidx.leanback.widget.BaseGridView grid = this$0.gridView;
                if (grid != null) {
                    grid.setSelectedPositionSmooth($holder.getAdapterPosition() - 1);
                }
                return true;
            }
        } else if (event.getAction() == 0 && keyCode == 22) {
            // Right on the last adapter item shakes the cell instead of moving.
            if ($holder.getAdapterPosition() + 1 == this$0.getItemCount()) {
                ScaleAnimator animator = this$0.getAnimHelper();
                animator.shakeHorizontal(v).start();
                return true;
            } else if ($holder.getAdapterPosition() % 6 == 5 && $holder.getAdapterPosition() + 1 < this$0.getItemCount()) {
                androidx.leanback.widget.BaseGridView grid2 = this$0.gridView;
                if (grid2 != null) {
                    grid2.setSelectedPositionSmooth($holder.getAdapterPosition() + 1);
                }
                return true;
            }
        } else if (event.getAction() != 0 || keyCode != 20 || this$0.itemTotal <= 0 || $holder.getAdapterPosition() < this$0.itemTotal - (this$0.itemTotal % 6 != 0 ? this$0.itemTotal % 6 : 6)) {
            return false;
        } else {
            ScaleAnimator scaleAnimator = new ScaleAnimator();
            scaleAnimator.shakeVertical(v).start();
            return true;
        }
        return false;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // This cast requires attachment to a leanback BaseGridView; any other RecyclerView throws
        // ClassCastException.
        this.gridView = (androidx.leanback.widget.BaseGridView) recyclerView;
    }
}
