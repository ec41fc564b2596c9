package com.quarivik.warmweather.core;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import java.util.List;

/** FlexibleAdapter item whose callbacks take the app's {@link Adapter}; items run only inside an Adapter. */
public abstract class TypedItem<VH extends RecyclerView.ViewHolder> extends AbstractFlexibleItem<VH> {
    public abstract int getLayoutId();

    public abstract VH createViewHolder(View view, Adapter<?> adapter);

    public abstract void bindViewHolder(Adapter<?> adapter, VH holder, int position, List<Object> payloads);

    /** Span in a grid; 0 or less = the whole row. */
    public int getSpanSize() {
        return 1;
    }

    @Override
    public final int getLayoutRes() {
        return getLayoutId();
    }

    @Override
    public int getSpanSize(int spanCount, int position) {
        int span = getSpanSize();
        return span > 0 ? span : spanCount;
    }

    @Override
    public final VH createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return createViewHolder(view, (Adapter<?>) (Object) adapter);
    }

    @Override
    public final void bindViewHolder(FlexibleAdapter<IFlexible> adapter, VH holder, int position, List<Object> payloads) {
        bindViewHolder((Adapter<?>) (Object) adapter, holder, position, payloads);
    }
}
