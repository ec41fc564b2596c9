/*
 * Shows a 40-day forecast summary card in the adapter list. createViewHolder builds a view binding
 * from the inflated layout and wraps it in Days40ViewHolder. bindViewHolder then computes the
 * average temperature and the count of rainy days from dailyItems and writes both into that
 * binding. dailyItems and region are set from outside and read at bind time, so they must be
 * filled before the item is bound. Equality is by identity, while hashCode depends on the current
 * context, region and dailyItems.
 */
package com.quarivik.warmweather.core

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.R
import com.oh.app.modules.days40.Days40DetailActivity
import com.oh.app.repositories.region.Region

class Days40ForecastItem(val context: Context) : BaseItem(),
    AdapterItem {

    /**
     * Read on every bind; an empty list shows 0 rainy days.
     */
    var dailyItems: ArrayList<Day40Item> = ArrayList()

    var region: Region? = null
    /**
     * Combines context, region and dailyItems with the usual factor of 31, so the hash changes
     * when those contents change; a null region contributes 0.
     */
    override fun hashCode(): Int {
        var result = context.hashCode()
        result = 31 * result + (region?.hashCode() ?: 0)
        result = 31 * result + dailyItems.hashCode()
        return result
    }


    /**
     * Each view is looked up by id, and a missing one throws NullPointerException naming its
     * resource. The root is cast to ConstraintLayout, so a layout with another root type fails
     * with ClassCastException.
     */
    override fun createViewHolder(view: View, adapter: Adapter<*>): RecyclerView.ViewHolder {
        val guideLine = view.findViewById<Guideline>(R.id.guide_line)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.guide_line))
        val ivDays40Arrow = view.findViewById<AppCompatImageView>(R.id.iv_days40_arrow)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.iv_days40_arrow))
        val layout1 = view.findViewById<ConstraintLayout>(R.id.layout_1)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.layout_1))
        val layout2 = view.findViewById<ConstraintLayout>(R.id.layout_2)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.layout_2))
        val leftImageView = view.findViewById<AppCompatImageView>(R.id.left_image_view)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.left_image_view))
        val rightImageView = view.findViewById<AppCompatImageView>(R.id.right_image_view)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.right_image_view))
        val titleLabel = view.findViewById<AppCompatTextView>(R.id.title_label)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.title_label))
        val tvDays40RainTrend = view.findViewById<TextView>(R.id.tv_days40_rain_trend)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.tv_days40_rain_trend))
        val tvDays40TemperatureTrend = view.findViewById<TextView>(R.id.tv_days40_temperature_trend)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.tv_days40_temperature_trend))
        val viewBinding = BeautyLayoutHomeForecastDay40ItemBinding(view as ConstraintLayout, guideLine, ivDays40Arrow, layout1, layout2, leftImageView, rightImageView, titleLabel, tvDays40RainTrend, tvDays40TemperatureTrend)
        return Days40ViewHolder(viewBinding, adapter)
    }

    override fun bindViewHolder(
        adapter: Adapter<*>,
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // The cast relies on the holder having been made by createViewHolder above.
        holder as Days40ViewHolder

        // Averages the daily max and min together. Example: days 30/20 and 28/18 sum to 96, and 96
        // / 4 values = 24.0. With no values, this is 0.0 / 0, which gives NaN.
        var sum = 0.0
        var rainCount = 0
        var count = 0
        dailyItems.forEach {
            // "-" (no value) is left out of the average instead of counting as 0.
            sum = sum + listOfNotNull(it.maxTemperature.toDoubleOrNull(), it.minTemperature.toDoubleOrNull()).also { t -> count += t.size }.sum()
            // A day counts as rainy when its weather code is in
            // Days40DetailActivity.rainyWeatherTypes.
            if (Days40DetailActivity.rainyWeatherTypes.contains(it.weather)) {
                rainCount++
            }
        }
        val average = sum / count

        holder.binding.tvDays40TemperatureTrend.text =
            context.getString(R.string.days40_temperature_average, average)
        holder.binding.tvDays40RainTrend.text = context.getString(R.string.days40_rainy_days, rainCount)

        // A new listener holding this item is set on every bind, replacing whatever the recycled
        // view had before.
        holder.binding.root.setOnClickListener(Days40ClickListener(this))
    }

    override fun getLayoutId(): Int {
        return R.layout.beauty_layout_home_forecast_day40_item
    }

    /**
     * This value is also the sort key that ItemPriorityComparator uses.
     */
    override fun getItemType(): Int {
        return 4
    }

    /**
     * Identity comparison: two items holding equal data still count as different.
     */
    override fun equals(other: Any?): Boolean {
        return other === this
    }

    class Days40ViewHolder(
        val binding: BeautyLayoutHomeForecastDay40ItemBinding,
        adapter: Adapter<*>
    ) : FlexibleViewHolder(binding.root, adapter, false)
}
