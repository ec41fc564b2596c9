/*
 * Shows where a selected region ranks by AQI among a list of regions, as a "rank/" label and a
 * total label in a list item. Callers fill aqiList and set selectedRegionId. bindViewHolder then
 * finds the selected entry, counts the numeric entries with a lower AQI, writes both labels and
 * attaches a click listener that wraps this item.
 */
package com.quarivik.warmweather.core

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.R

class AqiRegionOrderAdapter(private val context: Context) : BaseItem(), AdapterItem, DataObserver {
    /**
     * Reads the mutable selectedRegionId and aqiList, so the hash changes when they change, while
     * equals compares identity only.
     */
    override fun hashCode(): Int {
        var result = context.hashCode()
        result = 31 * result + selectedRegionId.hashCode()
        result = 31 * result + aqiList.hashCode()
        return result
    }

    override fun getItemType(): Int = 2
    override fun getLayoutId(): Int = R.layout.beauty_layout_aqi_main_region_order_item

    override fun createViewHolder(view: View, adapter: Adapter<*>): RecyclerView.ViewHolder {
        return AqiRegionViewHolder(BeautyLayoutAqiMainRegionOrderItemBinding.bind(view), adapter)
    }

    override fun bindViewHolder(adapter: Adapter<*>, holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>?) {
        val viewHolder = holder as AqiRegionViewHolder
        // No entry for selectedRegionId, or a non-numeric aqi, blanks both labels.
        val aqiRank = aqiList.find { it.cityId == selectedRegionId }
        val aqiValue = aqiRank?.aqi?.toIntOrNull()
        if (aqiRank == null || aqiValue == null) {
            viewHolder.binding.allRegionNum1Label.text = ""
            viewHolder.binding.allRegionNum2Label.text = ""
        } else {
            // Rank of the selected region: 1 plus the regions with a lower AQI
            var defeatRegionCount = 1
            for (item in aqiList) {
                // Skips the selected entry and any other entry that compares equal to it, so the
                // selected region is not counted against itself.
                if (item == aqiRank) continue
                val value = item.aqi.toIntOrNull()
                if (value != null) {
                    // The comparison is strict, so regions tied on AQI are not counted and ties
                    // share a rank. Entries with a non-numeric aqi never count.
                    if (value < aqiValue) {
                        defeatRegionCount++
                    }
                }
            }
            viewHolder.binding.allRegionNum1Label.text = "${defeatRegionCount}/"
            // For example, values 40, 80, one non-numeric value and the selected 60 give "2/" and
            // "4". The total counts every entry, numeric or not.
            viewHolder.binding.allRegionNum2Label.text = aqiList.size.toString()
        }
        viewHolder.binding.root.setOnClickListener(RegionOrderItemClickListener(this))
    }

    override fun equals(other: Any?): Boolean {
        return other === this
    }

    class AqiRegionViewHolder(val binding: BeautyLayoutAqiMainRegionOrderItemBinding, adapter: Adapter<*>)
        : FlexibleViewHolder(binding.root, adapter, false)

    var selectedRegionId = ""
    val aqiList = arrayListOf<AqiRank>()
}
