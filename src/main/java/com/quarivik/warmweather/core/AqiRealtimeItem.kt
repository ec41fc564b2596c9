/*
 * Describes the realtime air-quality card as a list item: it supplies the layout and view type,
 * builds a view holder from the card's six child views, and on each bind writes the stored aqi and
 * updateTime strings into them. Callers set updateTime and aqi before the adapter binds.
 * createViewHolder expects a view inflated from getLayoutId whose root is a ConstraintLayout.
 * Equality is identity, and the hash mixes the context with both strings.
 */
package com.quarivik.warmweather.core

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.R
import com.oh.app.main.aqi.view.AqiArcView
import com.oh.app.view.TypefaceTextView

@Suppress("EqualsOrHashCode")
class AqiRealtimeItem(val context: Context) : BaseItem(), AdapterItem {

    /**
     * Shown only through the aqi_update_time_desc format string on bind.
     */
    var updateTime: String = ""
    /**
     * Shown as raw text and also parsed for the arc, so a non-numeric value still displays but
     * draws as 0.
     */
    var aqi: String = ""

    override fun hashCode(): Int {
        return (context.hashCode() * 31 + aqi.hashCode()) * 31 + updateTime.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return other === this
    }

    override fun getItemType(): Int {
        // Type 0 keeps this card apart from other item kinds, such as ForecastAqiItem's 4.
        return 0
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_aqi_main_center_item
    }

    override fun createViewHolder(view: View, adapter: Adapter<*>): AqiRealtimeViewHolder {
        // Binds the layout views; a missing view is reported by its resource name
        var missingId = R.id.aqi_realtime_board_view
        val boardView = view.findViewById<AqiArcView>(R.id.aqi_realtime_board_view)
        if (boardView != null) {
            // missingId is advanced just before each lookup, so the error names the first view
            // that is absent; for example, with level_label absent the message names
            // aqi_realtime_level_label.
            missingId = R.id.aqi_realtime_level_desc
            val levelDesc = view.findViewById<AppCompatTextView>(R.id.aqi_realtime_level_desc)
            if (levelDesc != null) {
                missingId = R.id.aqi_realtime_level_label
                val levelLabel = view.findViewById<AppCompatTextView>(R.id.aqi_realtime_level_label)
                if (levelLabel != null) {
                    missingId = R.id.aqi_realtime_value_label
                    val valueLabel = view.findViewById<TypefaceTextView>(R.id.aqi_realtime_value_label)
                    if (valueLabel != null) {
                        missingId = R.id.update_time_label
                        val updateTimeLabel = view.findViewById<AppCompatTextView>(R.id.update_time_label)
                        if (updateTimeLabel != null) {
                            missingId = R.id.what_aqi_label
                            val whatAqiLabel = view.findViewById<AppCompatTextView>(R.id.what_aqi_label)
                            if (whatAqiLabel != null) {
                                // If the layout root is not a ConstraintLayout, this cast throws
                                // ClassCastException instead of the missing-view error.
                                val binding = AqiCenterItemBinding(view as ConstraintLayout, boardView, levelDesc,
                                        levelLabel, valueLabel, updateTimeLabel, whatAqiLabel)
                                return AqiRealtimeViewHolder(binding, adapter)
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun bindViewHolder(adapter: Adapter<*>, holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>?) {
        (holder as AqiRealtimeViewHolder).binding.updateTimeLabel.text =
                context.getString(R.string.aqi_update_time_desc, updateTime)
        holder.binding.aqiRealtimeValueLabel.text = aqi
        holder.binding.aqiRealtimeLevelLabel.text = AqiUtils.getAqiLevel(aqi)
        // Any parse failure, such as an empty string or "42.5", leaves the arc at 0 while the
        // labels above still show the raw text.
        val aqiValue = try {
            aqi.toInt()
        } catch (e: Throwable) {
            0
        }
        holder.binding.aqiRealtimeBoardView.setValue(aqiValue)
        holder.binding.aqiRealtimeLevelDesc.text = AqiUtils.getLevelDescription(aqi)
        // A new listener holding this item is set on every bind, replacing the one left by the
        // holder's previous item.
        holder.binding.whatAqiLabel.setOnClickListener(AqiItemClickListener(this))
    }

    class AqiRealtimeViewHolder(val binding: AqiCenterItemBinding, adapter: Adapter<*>)
        : FlexibleViewHolder(binding.root, adapter, false)
}
