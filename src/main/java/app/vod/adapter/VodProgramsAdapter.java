/*
 * Feeds the home screen's vertical list of rows, each a HomeVodExtra whose item type picks the row
 * layout and holder. Mutators change the private items list, renumber positions where needed, then
 * call PanelCatalog.invalidate before notifyDataSetChanged. Every read for count, type and binding
 * goes through PanelCatalog.display(this) instead of items. The attached RecyclerView is held
 * between attach and detach and passed to each row holder together with this adapter and its
 * context.
 */
package app.vod.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.functions.Function0;

import com.vod.R;
import com.tordemex.adamantium.ui.PanelCatalog;

import home.HomeViewTypes;
import home.HomeVodExtra;

import java.util.ArrayList;

public final class VodProgramsAdapter extends RecyclerView.Adapter {
    private Context context;
    private String columnCode;
    private ArrayList items;
    /**
     * Set on attach and cleared on detach.
     */
    private RecyclerView recyclerView;

    private Function0 pressUpListener;

    public VodProgramsAdapter(Context mContext, Function0 mPressUpListener) {
        context = mContext;
        pressUpListener = mPressUpListener;
        // Stable ids come from getItemId, which returns the position.
        setHasStableIds(true);
        columnCode = "";
        PanelCatalog.invalidate(this);
        items = new ArrayList();
    }

    public final String getColumnCode() {
        return this.columnCode;
    }

    public final Context getContext() {
        return this.context;
    }

    public final Function0 getPressUpListener() {
        return this.pressUpListener;
    }

    public void bindItem(HomeRowViewHolder holder, int position) {
        Context itemContext = this.context;
        // Position indexes PanelCatalog's display list, not items.
        Object obj = PanelCatalog.display(this).get(position);
        holder.bind(this, itemContext, (HomeVodExtra) obj, position, this.recyclerView);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView2) {
        super.onAttachedToRecyclerView(recyclerView2);
        this.recyclerView = recyclerView2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((HomeRowViewHolder) viewHolder, i);
    }

    @Override
    public HomeRowViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater from = LayoutInflater.from(this.context);
        // Each HomeViewTypes constant maps to its own layout and holder; any other type, including
        // unknown values, falls through to the vertical list row.
        if (i == HomeViewTypes.typeRecommend4()) {
            View inflate = from.inflate(R.layout.item_recommend4, viewGroup, false);
            return new Recommend4ViewHolder(inflate);
        } else if (i == HomeViewTypes.typeRecommend5()) {
            View inflate2 = from.inflate(R.layout.item_recommend5, viewGroup, false);
            return new Recommend5ViewHolder(inflate2);
        } else if (i == HomeViewTypes.typeRecommend6()) {
            View inflate3 = from.inflate(R.layout.item_recommend6, viewGroup, false);
            return new Recommend6ViewHolder(inflate3);
        } else if (i == HomeViewTypes.typePersonList()) {
            View inflate4 = from.inflate(R.layout.item_column_person_list, viewGroup, false);
            return new PersonListRowViewHolder(inflate4);
        } else if (i == HomeViewTypes.typeHorizonList()) {
            View inflate5 = from.inflate(R.layout.item_column_horizon_list, viewGroup, false);
            return new HorizonListRowViewHolder(inflate5);
        } else {
            View inflate6 = from.inflate(R.layout.item_column_vertical_list, viewGroup, false);
            return new VerticalListRowViewHolder(inflate6);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView2) {
        super.onDetachedFromRecyclerView(recyclerView2);
        this.recyclerView = null;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so after a removal or insertion the rows below it carry different
        // ids.
        return (long) position;
    }

    @Override
    public int getItemViewType(int position) {
        Object obj = PanelCatalog.display(this).get(position);
        return ((HomeVodExtra) obj).getItemType();
    }

    @Override
    public int getItemCount() {
        return PanelCatalog.display(this).size();
    }

    public final void removeItem(HomeVodExtra homeVodExtra) {
        int itemCount = this.items.size();
        int position = homeVodExtra.getPosition();
        // Empty lists and out-of-range positions are ignored. Otherwise the entry is removed and
        // the rest are renumbered from 0: removing position 2 of five shifts the former 3 and 4 to
        // 2 and 3.
        if (itemCount > 0 && position >= 0 && position < itemCount) {
            this.items.remove(position);
            int i = 0;
            for (Object obj : this.items) {
                int i2 = i + 1;
                ((HomeVodExtra) obj).setPosition(i);
                i = i2;
            }
            PanelCatalog.invalidate(this);
            notifyDataSetChanged();
        }
    }

    public final void appendBeans(ArrayList beans) {
        this.items.addAll(beans);
        // Renumbers every entry, old and new, so positions match list indexes; appending 3 beans
        // to 4 gives positions 0 to 6.
        int i = 0;
        for (Object obj : this.items) {
            int i2 = i + 1;
            HomeVodExtra adapterBean = (HomeVodExtra) obj;
            adapterBean.setPosition(i);
            adapterBean.getPosition();
            i = i2;
        }
        PanelCatalog.invalidate(this);
        notifyDataSetChanged();
    }

    public final void refreshItem(HomeVodExtra homeVodExtra) {
        // Clears the loading flag on the passed bean itself without looking it up in items, then
        // refreshes the whole list.
        homeVodExtra.setLoading(false);
        homeVodExtra.getPosition();
        PanelCatalog.invalidate(this);
        notifyDataSetChanged();
    }

    public final void replaceBeans(ArrayList beans) {
        // Positions are not renumbered here; the beans keep whatever positions they already carry.
        this.items.clear();
        this.items.addAll(beans);
        PanelCatalog.invalidate(this);
        notifyDataSetChanged();
    }

    public final void setColumnCode(String concreteColumnCode) {
        this.columnCode = concreteColumnCode;
        // Invalidates the display list but does not notify, so rows already bound are not rebound
        // by this call.
        PanelCatalog.invalidate(this);
    }
}
