/*
 * Renders one security check row: bindViewHolder sets the title and attaches a
 * SpeedTestClickListener, built around the holder, to speed_test_button. The holder finds
 * title_label once, while the button is found again on each bind, which replaces its previous
 * listener. Equality is identity, so same-titled items remain separate rows.
 */
package com.quarivik.warmweather.core

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.R

/** One WiFi security check row; its button opens the speed test. */
class WifiSecurityItem(val title: String) : BaseItem() {
    override fun getLayoutId(): Int = R.layout.item_wifi_security

    override fun createViewHolder(view: View, adapter: Adapter<*>): RecyclerView.ViewHolder = ViewHolder(view, adapter)

    override fun bindViewHolder(adapter: Adapter<*>, holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        holder as ViewHolder
        holder.titleLabel.text = title
        holder.view.findViewById<View>(R.id.speed_test_button).setOnClickListener(SpeedTestClickListener(holder))
    }

    override fun equals(other: Any?) = this === other
    override fun hashCode() = title.hashCode()

    class ViewHolder(val view: View, adapter: Adapter<*>) : FlexibleViewHolder(view, adapter, false) {
        val titleLabel: TextView = view.findViewById(R.id.title_label)
    }
}
