package com.quarivik.warmweather.core;

import androidx.recyclerview.widget.RecyclerView;

/** List item of the app's lists (see TypedItem). */
public abstract class BaseItem extends TypedItem<RecyclerView.ViewHolder> {
}
