/*
 * Adapter for the home screen's stack of rows, each a HomeVodExtra bound by a row holder chosen
 * from its item type. Beans are stored in items and changed through replace, append, remove and
 * refresh. Count, view type and binding all read PanelCatalog.display(this) rather than items
 * directly. Each change calls PanelCatalog.invalidate and then, except in setColumnCode,
 * notifyDataSetChanged. The attached RecyclerView is kept and handed to each row holder.
 */
package app.vod.adapter;

import android.content.Context;
import android.view.LayoutInflater;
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
    /**
     * Backing beans; removeItem and appendBeans renumber every bean's position to match its index.
     */
    private ArrayList items;
    /**
     * Held only while attached; null after detach, and passed to holders as it is.
     */
    private RecyclerView recyclerView;

    private Function0 pressUpListener;

    public VodProgramsAdapter(Context mContext, Function0 mPressUpListener) {
        context = mContext;
        pressUpListener = mPressUpListener;
        // Stable ids are on, and getItemId returns the position itself.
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
        // Binds from the displayed catalog list, not from items, passing the RecyclerView, which
        // may be null.
        holder.bind(this, this.context, (HomeVodExtra) PanelCatalog.display(this).get(position), position, this.recyclerView);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((HomeRowViewHolder) viewHolder, i);
    }

    @Override
    public HomeRowViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater from = LayoutInflater.from(this.context);
        // The view type picks the row holder and layout; any unmatched type falls back to the
        // vertical list row.
        if (i == HomeViewTypes.typeRecommend4()) {
            return new Recommend4ViewHolder(from.inflate(R.layout.item_recommend4, viewGroup, false));
        } else if (i == HomeViewTypes.typeRecommend5()) {
            return new Recommend5ViewHolder(from.inflate(R.layout.item_recommend5, viewGroup, false));
        } else if (i == HomeViewTypes.typeRecommend6()) {
            return new Recommend6ViewHolder(from.inflate(R.layout.item_recommend6, viewGroup, false));
        } else if (i == HomeViewTypes.typePersonList()) {
            return new PersonListRowViewHolder(from.inflate(R.layout.item_column_person_list, viewGroup, false));
        } else if (i == HomeViewTypes.typeHorizonList()) {
            return new HorizonListRowViewHolder(from.inflate(R.layout.item_column_horizon_list, viewGroup, false));
        } else {
            return new VerticalListRowViewHolder(from.inflate(R.layout.item_column_vertical_list, viewGroup, false));
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever items before it are added or
        // removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return ((HomeVodExtra) PanelCatalog.display(this).get(position)).getItemType();
    }

    @Override
    public int getItemCount() {
        return PanelCatalog.display(this).size();
    }

    public final void removeItem(HomeVodExtra homeVodExtra) {
        int itemCount = this.items.size();
        int position = homeVodExtra.getPosition();
        // Positions outside the list are ignored. Removing position 1 from three beans leaves two,
        // renumbered 0 and 1.
        if (itemCount > 0 && position >= 0 && position < itemCount) {
            this.items.remove(position);
            int i = 0;
            for (Object obj : this.items) {
                ((HomeVodExtra) obj).setPosition(i);
                i++;
            }
            PanelCatalog.invalidate(this);
            notifyDataSetChanged();
        }
    }

    public final void appendBeans(ArrayList beans) {
        // Appended beans continue the numbering, e.g. two beans after four existing ones get
        // positions 4 and 5.
        this.items.addAll(beans);
        int i = 0;
        for (Object obj : this.items) {
            HomeVodExtra adapterBean = (HomeVodExtra) obj;
            adapterBean.setPosition(i);
            adapterBean.getPosition();
            i++;
        }
        PanelCatalog.invalidate(this);
        notifyDataSetChanged();
    }

    public final void refreshItem(HomeVodExtra homeVodExtra) {
        // Marks the bean as finished loading, then refreshes the whole list instead of one row.
        homeVodExtra.setLoading(false);
        homeVodExtra.getPosition();
        PanelCatalog.invalidate(this);
        notifyDataSetChanged();
    }

    public final void replaceBeans(ArrayList beans) {
        // Beans keep the positions they arrive with, since this path does not renumber.
        this.items.clear();
        this.items.addAll(beans);
        PanelCatalog.invalidate(this);
        notifyDataSetChanged();
    }

    public final void setColumnCode(String concreteColumnCode) {
        this.columnCode = concreteColumnCode;
        // Only invalidates the catalog; no notifyDataSetChanged is issued here.
        PanelCatalog.invalidate(this);
    }
}
