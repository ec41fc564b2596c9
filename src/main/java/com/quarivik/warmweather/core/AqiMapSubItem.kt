/*
 * Binds one station row of an AQI map list: the station name, distance and AQI strings go into a
 * ViewHolder that looks up its views once, the AQI string also picks the level shown by
 * AqiLevelView through AqiUtils.getAqiLevel, and the selected flag decides the row background.
 */
package com.quarivik.warmweather.core

import android.view.View
import android.widget.TextView

import com.oh.app.R
import com.oh.app.main.aqi.view.AqiLevelView

class AqiMapSubItem(
        private val stationName: String,
        private val distance: String,
        private val aqi: String,
) : TypedItem<AqiMapSubItem.ViewHolder>() {
    /**
     * Read in bindViewHolder, so a change shows only after the row is bound again.
     */
    var selected: Boolean = false
    override fun getLayoutId(): Int = R.layout.beauty_layout_aqi_main_map_sub_item

    override fun createViewHolder(view: View, adapter: Adapter<*>): ViewHolder = ViewHolder(view, adapter)

    override fun bindViewHolder(
            adapter: Adapter<*>, holder: ViewHolder, position: Int, payloads: MutableList<Any?>?) {
        if (selected) {
            holder.rootLayout.setBackgroundResource(R.drawable.shape_aqi_map_white_0_100_0)
        } else {
            // Cleared explicitly because holders are reused; without this, a row bound after a
            // selected one could keep its background.
            holder.rootLayout.background = null
        }
        holder.tvStationName.text = stationName
        holder.tvDistance.text = distance
        holder.tvAqi.text = aqi
        val aqiLevel = AqiUtils.getAqiLevel(aqi)
        holder.aqiLevelView.setAqiLevel(aqiLevel)
    }

    /**
     * Combines the three strings with multiplier 31; since equals is identity, two items with
     * equal strings hash alike yet still count as distinct.
     */
    override fun hashCode(): Int {
        var hashCode = stationName.hashCode()
        hashCode = hashCode * 31 + distance.hashCode()
        hashCode = hashCode * 31 + aqi.hashCode()
        return hashCode
    }

    override fun equals(other: Any?): Boolean {
        return this === other
    }

    class ViewHolder(view: View, adapter: Adapter<*>) : FlexibleViewHolder(view, adapter, false) {
        val rootLayout: View = view.findViewById(R.id.root_layout)
        val tvStationName: TextView = view.findViewById(R.id.tv_station_name)
        val tvDistance: TextView = view.findViewById(R.id.tv_distance)
        val tvAqi: TextView = view.findViewById(R.id.tv_aqi)
        val aqiLevelView: AqiLevelView = view.findViewById(R.id.aqi_level)
    }

}
