package quickadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** A list adapter over one row layout: subclasses fill each row from its item in convertItem. */
public abstract class QuickAdapter<T> extends RecyclerView.Adapter<QuickViewHolder> {
    private final int layoutResId;
    private final List<T> data = new ArrayList<>();
    private Context context;

    /** Kotlin's default-argument form: mask bit 2 leaves the data at its default, none. */
    public QuickAdapter(int layoutResId, List<T> data, int mask, Object marker) {
        this.layoutResId = layoutResId;
        if ((mask & 2) == 0 && data != null) this.data.addAll(data);
    }

    public abstract void convertItem(QuickViewHolder holder, T item);

    /** The context of the list the rows are shown in; null before the first row is made. */
    public Context getContext() {
        return context;
    }

    /** Shows these items instead of the ones before. */
    public void setData(List<T> items) {
        data.clear();
        if (items != null) data.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public QuickViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new QuickViewHolder(LayoutInflater.from(context).inflate(layoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(QuickViewHolder holder, int position) {
        convertItem(holder, data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
