package quickadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** A list adapter of one item layout; subclasses fill each item's views in convertItem. */
public abstract class QuickAdapter extends RecyclerView.Adapter<QuickViewHolder> {
    private final int layout;
    private final List<Object> data = new ArrayList<>();
    private Context context;

    /** Kotlin's default-argument form: mask bit 2 leaves the data out (an empty list). */
    public QuickAdapter(int layout, List data, int mask, Object marker) {
        this.layout = layout;
        if ((mask & 2) == 0 && data != null) this.data.addAll(data);
    }

    public abstract void convertItem(QuickViewHolder holder, Object item);

    /** The context of the list the adapter shows in; null before its first item is made. */
    public Context getContext() {
        return context;
    }

    /** Shows these items instead of the current ones. */
    public void setData(List data) {
        this.data.clear();
        if (data != null) this.data.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public QuickViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new QuickViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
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
