/*
 * Header row of an expandable list: it owns the child device items and an expanded flag that
 * starts true, and on bind shows deviceCount through a format string and installs a click listener
 * given this header and its holder. The expandable interface reads and writes that state only
 * through getItems, isExpanded and setExpanded.
 */
package com.quarivik.warmweather.core

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.R
import java.util.ArrayList

class WifiDeviceHeaderAdapter(val deviceCount: Int) : BaseItem(), ExpandableItem {
    @JvmField
    val items: MutableList<WifiDeviceItem> = ArrayList()
    @JvmField
    var expanded: Boolean = true

    class HeaderViewHolder(view: View, parentAdapter: Adapter<*>?) : FlexibleViewHolder(view, parentAdapter) {
        val deviceNumLabel: TextView = view.findViewById(R.id.device_num_label)
        val arrowImage: AppCompatImageView = view.findViewById(R.id.arrow_image_view)
    }

    override fun getItems(): MutableList<WifiDeviceItem> {
        return items
    }

    override fun isExpanded(): Boolean {
        return expanded
    }

    override fun setExpanded(expanded: Boolean) {
        this.expanded = expanded
    }

    override fun getLayoutId(): Int {
        return R.layout.header_wifi_security_device
    }

    override fun getSpanSize(): Int {
        return 0
    }

    override fun createViewHolder(view: View, adapter: Adapter<*>?): RecyclerView.ViewHolder {
        return HeaderViewHolder(view, adapter)
    }

    override fun bindViewHolder(
            adapter: Adapter<*>?,
            holder: RecyclerView.ViewHolder,
            position: Int,
            payloads: MutableList<Any>?
    ) {
        val viewHolder = holder as HeaderViewHolder

        // deviceCount fills the resource string's format placeholder, formatted with the default
        // locale.
        viewHolder.deviceNumLabel.setText(
                String.format(
                        AppContextHolder.appContext.getResources().getString(R.string.wifi_security_wifi_connect_device_num),
                        deviceCount
                )
        )

        // A new listener is set on every bind, replacing the one from the holder's previous item.
        viewHolder.itemView.setOnClickListener(DeviceHeaderClickListener(viewHolder, this))
    }

    /**
     * Equal only to itself, so two headers with the same count never match.
     */
    override fun equals(other: Any?): Boolean {
        return this === other
    }
}
