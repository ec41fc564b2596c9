/*
 * Shows one hour of a 24-hour AQI forecast as a list row. The item gives its layout, creates an
 * AqiForecastViewHolder that looks up the row's views once, and bindViewHolder fills them with the
 * hour, value and level. The row whose hour text is "当前" gets a background drawable, and every
 * other row has its background cleared.
 */
package com.quarivik.warmweather.core

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.R
import com.oh.app.main.aqi.view.AqiLevelView

/**
 *
 * aqi 24小时预告Item
 */
internal class AqiForecastItem(
        val hours: String,
        val value: String,
        val levelType: String
) : BaseItem() {

    override fun getLayoutId(): Int {
        return R.layout.beauty_layout_aqi_main_forecast_hours24_sub_item
    }

    override fun hashCode(): Int {
        var result = hours.hashCode()
        result = result * 31 + value.hashCode()
        result = result * 31 + levelType.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        // Equality is by identity, so two items with the same hour, value and level are still
        // different items; the field-based hashCode stays consistent with this.
        return this === other
    }

    override fun createViewHolder(view: View, adapter: Adapter<*>): RecyclerView.ViewHolder {
        return AqiForecastViewHolder(view, adapter)
    }

    override fun bindViewHolder(adapter: Adapter<*>, holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>?) {
        (holder as AqiForecastViewHolder).run {
            if (hours == "当前") {
                rootLayout.setBackgroundResource(R.drawable.shape_aqi_white_0_100_0)
            } else {
                // The background must be cleared because a recycled holder may still carry the
                // highlight from an earlier "当前" row.
                rootLayout.background = null
            }
            hoursLabel.text = hours
            airValueLabel.text = value
            airLevelLabel.setAqiLevel(levelType)
        }
    }

    class AqiForecastViewHolder(view: View, adapter: Adapter<*>) :
            FlexibleViewHolder(view, adapter, false) {
        val rootLayout: View = view.findViewById(R.id.root_layout)
        val hoursLabel: TextView = view.findViewById(R.id.hours_label)
        val airValueLabel: TextView = view.findViewById(R.id.air_value_label)
        val airLevelLabel: AqiLevelView = view.findViewById(R.id.air_level_label)
    }

}
