/*
 * Shows one forecast board row in a list. The caller fills the nullable sun, moon, aqi and day15
 * fields. The adapter then calls createViewHolder to wrap the inflated layout's binding, and
 * bindViewHolder to write those fields into its views. day15 gates the whole bind, so AQI, sun and
 * moon are only shown together with it.
 */
package com.quarivik.warmweather.cn

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.R
import com.quarivik.warmweather.core.AdapterItem
import com.quarivik.warmweather.core.BaseItem
import com.quarivik.warmweather.core.Day15Item
import com.quarivik.warmweather.core.Adapter
import com.quarivik.warmweather.core.FlexibleViewHolder
import com.quarivik.warmweather.core.MoonItem
import com.quarivik.warmweather.core.SunItem

class ForecastBoardItem(
    val context: Context
) : BaseItem(), AdapterItem {

    var sun: SunItem? = null

    var moon: MoonItem? = null

    /**
     * Raw AQI text. It is parsed only at bind time and is shown as given, next to its level label.
     */
    var aqi: String? = null

    var day15: Day15Item? = null

    override fun getLayoutId(): Int {
        return R.layout.beauty_layout_forecast_board_item
    }

    override fun getItemType(): Int {
        return 1
    }

    override fun createViewHolder(view: View, adapter: Adapter<*>): RecyclerView.ViewHolder {
        return ForecastViewHolder(BeautyLayoutForecastBoardItemBinding.bind(view), adapter)
    }

    override fun bindViewHolder(
        adapter: Adapter<*>,
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        holder as ForecastViewHolder
        // When day15 is null nothing is written, so the holder keeps whatever text it last showed.
        day15?.let {day15Item ->
            val aqiValue = aqi?.toIntOrNull()
            if (aqiValue == null) {
                holder.binding.tvAqi.text = "-"
            } else {
                // Example: aqi "75" parses to 75, falls in 51..100 and shows the aqi_l2 label
                // followed by "75". Values above 300 or below 0 take aqi_l6, while a null aqi or
                // text that does not parse shows "-".
                holder.binding.tvAqi.text = "${when(aqiValue) {
                    in 0..50 -> context.getString(R.string.aqi_l1)
                    in 51..100 -> context.getString(R.string.aqi_l2)
                    in 101..150 -> context.getString(R.string.aqi_l3)
                    in 151..200 -> context.getString(R.string.aqi_l4)
                    in 201..300 -> context.getString(R.string.aqi_l5)
                    else -> context.getString(R.string.aqi_l6)
                }} $aqi"
            }
            // An empty rainfall string is shown as 0.0.
            holder.binding.tvRainfall.text = "${day15Item.rainfall.ifEmpty { "0.0" }} 毫米"
            holder.binding.tvHumidity.text = "${day15Item.humidity}%"
            holder.binding.tvWindDirection.text = "${day15Item.windDirection}风"
            holder.binding.tvWindLevel.text = "${day15Item.windLevel}级"
            holder.binding.tvSun.text = "${sun?.riseTime}/${sun?.setTime}"
            holder.binding.tvMoon.text = moon?.phaseName
            holder.binding.moon.setDate(day15Item.date)
        }

    }

    override fun hashCode(): Int {
        var result = context.hashCode()
        result = 31 * result + (day15?.hashCode() ?: 0)
        result = 31 * result + (aqi?.hashCode() ?: 0)
        result = 31 * result + (sun?.hashCode() ?: 0)
        result = 31 * result + (moon?.hashCode() ?: 0)
        return result
    }

    /**
     * Equality is by identity only, so two items holding the same data are still unequal.
     */
    override fun equals(other: Any?): Boolean {
        return other === this
    }

    class ForecastViewHolder(
        val binding: BeautyLayoutForecastBoardItemBinding,
        adapter: Adapter<*>
    ) : FlexibleViewHolder(binding.root, adapter, false)

}
