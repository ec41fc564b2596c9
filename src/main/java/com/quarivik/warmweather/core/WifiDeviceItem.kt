/*
 * Shows one connected device's name as a list row whose root view is a TextView that
 * bindViewHolder fills with name. Equality is identity, so two items with the same name stay
 * separate rows even though their hash codes match.
 */
package com.quarivik.warmweather.core

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.R

/** A device connected to the WiFi, listed under the device header. */
class WifiDeviceItem(val name: String) : BaseItem() {
    override fun getLayoutId(): Int = R.layout.item_wifi_device

    override fun createViewHolder(view: View, adapter: Adapter<*>): RecyclerView.ViewHolder = ViewHolder(view, adapter)

    override fun bindViewHolder(adapter: Adapter<*>, holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        (holder.itemView as TextView).text = name
    }

    override fun equals(other: Any?) = this === other
    override fun hashCode() = name.hashCode()

    class ViewHolder(view: View, adapter: Adapter<*>) : FlexibleViewHolder(view, adapter, false)
}
