package com.quarivik.warmweather.core;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import java.util.List;

/**
 * The callbacks items override (see TypedItem). Declared in Java so overrides may vary payload
 * nullability / List vs MutableList and adapter nullability.
 */
public interface ItemCallbacks<VH extends RecyclerView.ViewHolder> {
    int getLayoutId();

    VH createViewHolder(View view, Adapter<?> adapter);

    void bindViewHolder(Adapter<?> adapter, VH holder, int position, List<Object> payloads);
}
