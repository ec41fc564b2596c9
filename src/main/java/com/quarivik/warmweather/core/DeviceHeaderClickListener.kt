/*
 * Toggles a header's device rows in the shared adapter: removes or inserts header.items right
 * after the header's global position, flips the expanded flag, then rotates the arrow to match.
 */
package com.quarivik.warmweather.core

import android.view.View

/** Expands or collapses the connected devices under the header. */
class DeviceHeaderClickListener(private val holder: WifiDeviceHeaderAdapter.HeaderViewHolder,
                                private val header: WifiDeviceHeaderAdapter) : View.OnClickListener {
    override fun onClick(v: View?) {
        @Suppress("UNCHECKED_CAST")
        val adapter = holder.bindingAdapter as? Adapter<BaseItem> ?: return
        val position = adapter.getGlobalPositionOf(header)
        if (header.isExpanded()) {
            adapter.removeRange(position + 1, header.items.size)
        } else {
            adapter.addItems(position + 1, ArrayList<BaseItem>(header.items))
        }
        header.setExpanded(!header.isExpanded())
        // Read after the flip: expanded points down (0°), collapsed turns -90°.
        holder.arrowImage.rotation = if (header.isExpanded()) 0f else -90f
    }
}
