package com.quarivik.warmweather.core

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible

/** Adapter of BaseItem/TypedItem lists; the list passed in is copied. */
open class Adapter<T : IFlexible<*>>(items: List<T>?) : FlexibleAdapter<T>(items) {
    fun setItems(items: List<T>) = updateDataSet(items)

    fun updateItems(items: List<T>) = updateDataSet(items)
}

typealias ItemAdapter<T> = Adapter<T>
typealias FlexibleViewHolder = eu.davidea.viewholders.FlexibleViewHolder
typealias ItemViewHolder = eu.davidea.viewholders.FlexibleViewHolder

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
