package quickadapter;

import android.content.Context;
import android.view.ViewGroup;

/** A QuickAdapter whose subclasses fill each row in bindView, with the list's context in mContext. */
public abstract class BaseRecyclerAdapter<T> extends QuickAdapter<T> {
    protected Context mContext;

    public BaseRecyclerAdapter(int layoutResId) {
        super(layoutResId, null, 2, null);
    }

    public abstract void bindView(BaseViewHolder holder, T bean);

    @Override
    public QuickViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        return new BaseViewHolder(super.onCreateViewHolder(parent, viewType).itemView);
    }

    @Override
    public final void convertItem(QuickViewHolder holder, T item) {
        bindView((BaseViewHolder) holder, item);
    }
}
