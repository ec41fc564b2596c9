/*
 * Renders a temperature trend row: a chart fed with items, a first-to-last date range label, and a
 * detail text whose visibility depends on detailCount and extraCount. Callers fill the public
 * fields before the row is bound. bindViewHolder reads them on every call and wires the detail
 * text to a TemperatureDetailClickListener that receives this item.
 */
package com.quarivik.warmweather.core

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.R
import com.oh.app.modules.days40.views.TemperatureTrendingView
import java.text.SimpleDateFormat
import java.util.Locale

internal class TemperatureTrendAdapter(private val context: Context) : BaseItem() {

    class TrendViewHolder(val binding: LayoutDay40TemperatureItemBinding, adapter: Adapter<*>) : FlexibleViewHolder(binding.root, adapter, false)

    val items = arrayListOf<Day40Item>()
    var detailCount = 0
    var extraCount = 0
    var offset = 0

    /**
     * Mixes context, the three counters and items with the usual 31 multiplier, while equals stays
     * identity-based.
     */
    override fun hashCode(): Int {
        var result = context.hashCode()
        result = 31 * result + detailCount
        result = 31 * result + extraCount
        result = 31 * result + offset
        result = 31 * result + items.hashCode()
        return result
    }

    // Convert View to ViewHolder, failing on the first missing child view
    override fun createViewHolder(rootView: View, adapter: Adapter<*>): RecyclerView.ViewHolder {
        // Tracks the ID being looked up, so the exception names the first missing view.
        var missingId = R.id.temperature_trending_chart
        val trendingChart = rootView.findViewById<TemperatureTrendingView>(R.id.temperature_trending_chart)
        if (trendingChart != null) {
            missingId = R.id.tv_temperature_date_range
            val tvDateRange = rootView.findViewById<TextView>(R.id.tv_temperature_date_range)
            if (tvDateRange != null) {
                missingId = R.id.tv_temperature_trend_detail
                val tvTrendDetail = rootView.findViewById<TextView>(R.id.tv_temperature_trend_detail)
                if (tvTrendDetail != null) {
                    return TrendViewHolder(LayoutDay40TemperatureItemBinding(rootView as LinearLayout, trendingChart, tvDateRange, tvTrendDetail), adapter)
                }
            }
        }
        val resourceName = rootView.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    // Bind ViewHolder with Data
    override fun bindViewHolder(adapter: Adapter<*>, holder: RecyclerView.ViewHolder, position: Int, payload: List<Any?>?) {
        val trendHolder = holder as TrendViewHolder
        // A range needs at least two items; with fewer, the label text is not set at all. Five
        // items, for example, show items[0] and items[4], each formatted as MM/dd.
        if (items.size >= 2) {
            val date1 = items[0].date
            val date2 = items[items.size - 1].date
            val dateFormat = SimpleDateFormat("MM/dd", Locale.getDefault())
            trendHolder.binding.tvTemperatureDateRange.text = context.getString(
                R.string.trend_date_range,
                dateFormat.format(date1),
                dateFormat.format(date2)
            )
        }

        // temperature trending chart info and click listener
        trendHolder.binding.temperatureTrendingChart.setData(items)
        // The detail text is hidden only when both counts are zero: 0 and 0 gives GONE, while 0
        // and 3 shows it.
        if (detailCount + extraCount == 0) {
            trendHolder.binding.tvTemperatureTrendDetail.visibility = View.GONE
        } else {
            trendHolder.binding.tvTemperatureTrendDetail.visibility = View.VISIBLE
        }
        // A new listener is attached on every bind.
        trendHolder.binding.tvTemperatureTrendDetail.setOnClickListener(TemperatureDetailClickListener(this))
    }

    override fun getLayoutId() = R.layout.layout_day40_temperature_item

    override fun equals(other: Any?) = other === this
}
