/*
 * Keeps its own list of favourites and renders each one as a text item, prefixed "Borrar: " in
 * edit mode. Clicks, focus changes and Up from the top row go to the function listeners the
 * fragment sets.
 */
package app.personal;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mine.R;
import com.request.result.FavoriteList;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * The favourites grid. A click reports (edit mode, item); Up from the top row, where the grid has
 * nothing above, reports that the focus leaves the grid.
 */
public final class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.Holder> {
    /**
     * Owned by the adapter: setData copies the given items in, so later changes to the caller's
     * list are not seen here.
     */
    private final List<FavoriteList> data = new ArrayList<>();
    private boolean editMode;
    private Function1<? super Boolean, Unit> focusStateListener;
    private Function0<Unit> focusExitListener;
    private Function2<? super Boolean, ? super FavoriteList, Unit> itemClickListener;

    static final class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }

    public void setFocusStateListener(Function1<? super Boolean, Unit> listener) {
        focusStateListener = listener;
    }

    public void setOnFocusExitListener(Function0<Unit> listener) {
        focusExitListener = listener;
    }

    public void setOnItemClickListener(Function2<? super Boolean, ? super FavoriteList, Unit> listener) {
        itemClickListener = listener;
    }

    public List<FavoriteList> getData() {
        return data;
    }

    public void setData(List<FavoriteList> items) {
        data.clear();
        // A null list simply leaves the grid empty.
        if (items != null) data.addAll(items);
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    public void remove(FavoriteList item) {
        // Finds the first item equal to the argument; an item no longer present is ignored instead
        // of being removed twice.
        int position = data.indexOf(item);
        if (position < 0) return;
        data.remove(position);
        notifyItemRemoved(position);
    }

    /** In edit mode a click deletes the item; the fragment redraws the items after a change. */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        return data.get(position).getId();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Holder holder = new Holder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_favorite, parent, false));
        holder.itemView.setOnClickListener(v -> {
            // The position is -1 while the adapter is updating, and then the click is dropped.
            int position = holder.getBindingAdapterPosition();
            if (position >= 0 && itemClickListener != null) itemClickListener.invoke(editMode, data.get(position));
        });
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            // Fires for both gain and loss, so moving between two items reports false and then
            // true.
            if (focusStateListener != null) focusStateListener.invoke(hasFocus);
        });
        holder.itemView.setOnKeyListener((v, code, event) -> {
            if (code != KeyEvent.KEYCODE_DPAD_UP || event.getAction() != KeyEvent.ACTION_DOWN) return false;
            // If the next view up is another item of this grid, the default focus move runs. If it
            // is null, this item, or outside the grid, the exit listener runs and the key is
            // consumed.
            View above = v.focusSearch(View.FOCUS_UP);
            if (above != null && above != v && above.getParent() == v.getParent()) return false;
            if (focusExitListener != null) focusExitListener.invoke();
            return true;
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The label is worked out from editMode at each bind, which is why a mode change needs the
        // items redrawn.
        String name = data.get(position).getName();
        ((TextView) holder.itemView).setText(editMode ? "Borrar: " + name : name);
    }
}
