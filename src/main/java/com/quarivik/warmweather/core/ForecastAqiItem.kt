/*
 * Describes one day's air-quality forecast card: createViewHolder finds the half-circle gauge and
 * two text views, and bindViewHolder fills them from aqiData. The reading drives the gauge colour,
 * value and progress, and it picks one of six level strings and one of six description strings.
 * Nothing is bound while aqiData is null, so a recycled holder keeps the values of its previous
 * item. Equality is identity.
 */
package com.quarivik.warmweather.core

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.R
import com.oh.app.main.forecast.views.BeautyForecastAqiHalfCircle

@Suppress("EqualsOrHashCode")
class ForecastAqiItem(val context: Context) : BaseItem(), AdapterItem {

    /**
     * Set before binding; its value string is both parsed as an int and passed as text to
     * AqiUtils.
     */
    var aqiData: AqiForecastData? = null

    override fun equals(other: Any?): Boolean {
        return other === this
    }

    override fun hashCode(): Int {
        // A null aqiData adds 0, because Kotlin's hashCode on a nullable receiver returns 0 for
        // null.
        return context.hashCode() * 31 + aqiData.hashCode()
    }

    override fun getItemType(): Int {
        return 4
    }

    override fun getLayoutId(): Int {
        return R.layout.beauty_layout_forecast_aqi_item
    }

    override fun createViewHolder(view: View, adapter: Adapter<*>): ForecastAqiViewHolder {
        // Binds the layout views; a missing view is reported by its resource name
        var missingId = R.id.half_circle
        val halfCircle = view.findViewById<BeautyForecastAqiHalfCircle>(R.id.half_circle)
        if (halfCircle != null) {
            // The root is cast only after the half circle is found, and it is passed twice: as the
            // binding root and as the clickable layout.
            val layout = view as LinearLayout
            missingId = R.id.tv_aqi_brief
            val tvAqiBrief = view.findViewById<TextView>(R.id.tv_aqi_brief)
            if (tvAqiBrief != null) {
                missingId = R.id.tv_aqi_desc
                val tvAqiDesc = view.findViewById<TextView>(R.id.tv_aqi_desc)
                if (tvAqiDesc != null) {
                    val binding = ForecastAqiItemBinding(layout, halfCircle, layout, tvAqiBrief, tvAqiDesc)
                    return ForecastAqiViewHolder(binding, adapter)
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun bindViewHolder(adapter: Adapter<*>, holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>?) {
        holder as ForecastAqiViewHolder
        aqiData?.also { aqi ->
            val aqiDescription = AqiUtils.getLevelDescription(aqi.value)
            // The colour comes in two steps, from value to level description and then from
            // description to legend colour.
            val legendColor = AqiUtils.getLegendColor(aqiDescription)
            holder.binding.halfCircle.setColors(progressColor = legendColor)
            holder.binding.halfCircle.setAqi(aqi.value)
            holder.binding.halfCircle.setProgress(AqiUtils.getAqiProgress(aqi.value))
            // Unparseable values fall back to 0 and so land in the first band.
            val aqiInt = aqi.value.toIntOrNull() ?: 0
            // Bands are inclusive; for example, "175" falls in 151..200 and uses aqi_l4, while
            // negatives and anything above 300 go to aqi_l6.
            holder.binding.tvAqiBrief.text = context.getString(R.string.days15_detail_aqi_level,
                    when (aqiInt) {
                        in 0..50 -> context.getString(R.string.aqi_l1)
                        in 51..100 -> context.getString(R.string.aqi_l2)
                        in 101..150 -> context.getString(R.string.aqi_l3)
                        in 151..200 -> context.getString(R.string.aqi_l4)
                        in 201..300 -> context.getString(R.string.aqi_l5)
                        else -> context.getString(R.string.aqi_l6)
                    })
            // These band edges match the brief text, so both lines name the same level.
            holder.binding.tvAqiDesc.text =
                    when (aqiInt) {
                        in 0..50 -> context.getString(R.string.aqi_desc_l1)
                        in 51..100 -> context.getString(R.string.aqi_desc_l2)
                        in 101..150 -> context.getString(R.string.aqi_desc_l3)
                        in 151..200 -> context.getString(R.string.aqi_desc_l4)
                        in 201..300 -> context.getString(R.string.aqi_desc_l5)
                        else -> context.getString(R.string.aqi_desc_l6)
                    }
            // A fresh listener holding this item replaces the previous one on every non-null bind.
            holder.binding.layout.setOnClickListener(ForecastClickListener(this))
        }
    }

    class ForecastAqiViewHolder(val binding: ForecastAqiItemBinding, adapter: Adapter<*>)
        : FlexibleViewHolder(binding.root, adapter, false)
}
