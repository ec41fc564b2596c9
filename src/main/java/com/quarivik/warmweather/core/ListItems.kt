package com.quarivik.warmweather.core

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible

/** FlexibleAdapter item whose callbacks (ItemCallbacks) take the app's Adapter; items run only inside an Adapter. */
abstract class TypedItem<VH : RecyclerView.ViewHolder> : AbstractFlexibleItem<VH>(), ItemCallbacks<VH> {
    /** Span in a grid; 0 or less = the whole row. */
    open fun getSpanSize(): Int = 1

    final override fun getLayoutRes() = getLayoutId()

    override fun getSpanSize(spanCount: Int, position: Int) = getSpanSize().let { if (it > 0) it else spanCount }

    final override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): VH =
        createViewHolder(view, adapter as Adapter<*>)

    final override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: VH, position: Int, payloads: MutableList<Any>) =
        bindViewHolder(adapter as Adapter<*>, holder, position, payloads)
}

/** List item of the app's lists (not generic; see TypedItem). */
abstract class BaseItem : TypedItem<RecyclerView.ViewHolder>()

/** Adapter of BaseItem/TypedItem lists; the list passed in is copied. */
open class Adapter<T : IFlexible<*>>(items: List<T>?) : FlexibleAdapter<T>(items) {
    fun updateItems(items: List<T>) = updateDataSet(items)
}

typealias FlexibleViewHolder = eu.davidea.viewholders.FlexibleViewHolder

/** Item with a sort key: lists sort by ascending getItemType(); items without one count as 0. */
interface AdapterItem {
    fun getItemType(): Int
}

interface ExpandableItem {
    fun getItems(): List<*>
    fun isExpanded(): Boolean
    fun setExpanded(expanded: Boolean)
}

/** Item holding something to free when its list is destroyed. */
interface DestroyableItem {
    fun release()
}

/** Item refreshed in place when its section's data changes. */
interface DataObserver

/** Item showing the region's realtime AQI. */
interface AqiDataItem {
    var aqiData: RealtimeAqi?
}
