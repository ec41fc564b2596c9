/*
 * Renders the realtime weather card of the home list. createViewHolder looks up each required view
 * and packs them into a binding kept by RealtimeViewHolder, and bindViewHolder fills that binding
 * from region and data. The lunar entry is set on every bind, but the rest waits until region,
 * data and its realtime part are all present. Tap targets are RealtimeClickListener instances
 * numbered 0 to 4 that point back to this item. lastHolder keeps the holder bound most recently so
 * checkShowTips can hide the TTS tip, and markTipShown writes the per-day flag that checkShowTips
 * reads.
 */
package com.quarivik.warmweather.core

import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.color
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.oh.app.R
import com.oh.app.main.home.view.BeautyDays2ForecastLayout
import com.oh.app.main.home.view.BeautyTTSView
import com.oh.app.main.home.view.CarLimitTipView
import com.oh.app.modules.extremeday.BeautyExtremeDayView
import com.oh.app.repositories.region.Region
import com.oh.app.view.TypefaceTextView
import com.quarivik.warmweather.cn.HideTtsTipAction
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.abs

class RealtimeWeatherItem(val context: Context) : BaseItem(), AdapterItem {

    var region: Region? = null
    var data: WeatherData? = null
    var lastHolder: RealtimeViewHolder? = null
    /**
     * Holds day-stamped flags for the TTS tip; markTipShown writes them and checkShowTips reads
     * them, so both must build the same key.
     */
    val tipPrefs: KeyValueStore = KeyValueStore.getInstance("MMKV_FILE_BEAUTY_TTS_TIP")

    override fun getLayoutId(): Int {
        return R.layout.beauty_layout_home_realtime_page_item
    }

    /**
     * Each lookup throws if its view is missing, so a layout lacking any of these ids fails here
     * rather than during a bind.
     */
    override fun createViewHolder(itemView: View, parent: Adapter<*>): RecyclerView.ViewHolder {
        val aqiEnterLayout = findRequiredView<ConstraintLayout>(itemView, R.id.aqi_enter_layout)
        val covidAqiFace = findRequiredView<AppCompatImageView>(itemView, R.id.covid_aqi_face)
        val covidBrief = findRequiredView<TextView>(itemView, R.id.covid_brief)
        val covidEnterLayout = findRequiredView<ConstraintLayout>(itemView, R.id.covid_enter_layout)
        val days2ForecastLayout = findRequiredView<BeautyDays2ForecastLayout>(itemView, R.id.days2_forecast_layout)
        val extremeDayView = findRequiredView<BeautyExtremeDayView>(itemView, R.id.extreme_day_view)
        val ivAqiFace = findRequiredView<AppCompatImageView>(itemView, R.id.iv_aqi_face)
        val ivLunarFace = findRequiredView<AppCompatImageView>(itemView, R.id.iv_lunar_face)
        val ivRainRadarDefault = findRequiredView<ImageView>(itemView, R.id.iv_rain_radar_default)
        val ivStrangeBg = findRequiredView<ImageView>(itemView, R.id.iv_strange_bg)
        val llTtsTip = findRequiredView<LinearLayout>(itemView, R.id.ll_tts_tip)
        val lottieViewRadar = findRequiredView<LottieAnimationView>(itemView, R.id.lottie_view_radar)
        val lunarEnterLayout = findRequiredView<ConstraintLayout>(itemView, R.id.lunar_enter_layout)
        val ttsView = findRequiredView<BeautyTTSView>(itemView, R.id.tts_view)
        val tvAqiBrief = findRequiredView<TextView>(itemView, R.id.tv_aqi_brief)
        val tvBrief = findRequiredView<TextView>(itemView, R.id.tv_brief)
        val tvLunarBrief = findRequiredView<TextView>(itemView, R.id.tv_lunar_brief)
        val tvRainRadar = findRequiredView<TextView>(itemView, R.id.tv_rain_radar)
        val tvTemperature = findRequiredView<TypefaceTextView>(itemView, R.id.tv_temperature)
        val tvTemperatureSymbol = findRequiredView<TypefaceTextView>(itemView, R.id.tv_temperature_symbol)
        val tvWeather = findRequiredView<TextView>(itemView, R.id.tv_weather)
        // The root view must be a ConstraintLayout, or this cast throws.
        val binding = BeautyLayoutHomeRealtimePageItemBinding(itemView as ConstraintLayout,
                aqiEnterLayout, covidAqiFace, covidBrief, covidEnterLayout, days2ForecastLayout,
                extremeDayView, ivAqiFace, ivLunarFace, ivRainRadarDefault, ivStrangeBg,
                llTtsTip, lottieViewRadar, lunarEnterLayout, ttsView, tvAqiBrief,
                tvBrief, tvLunarBrief, tvRainRadar, tvTemperature, tvTemperatureSymbol,
                tvWeather)
        return RealtimeViewHolder(binding, parent)
    }

    // Looks up a view of the item layout, failing with the resource name when it is missing.
    private fun <T : View> findRequiredView(root: View, id: Int): T {
        return root.findViewById<T>(id)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
    }

    override fun bindViewHolder(parent: Adapter<*>, holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        holder as RealtimeViewHolder
        // Stored before the early returns, so checkShowTips works on the holder bound last even
        // when no weather is shown.
        lastHolder = holder
        holder.binding.tvLunarBrief.text = LunarDate(Calendar.getInstance()).toBriefText()

        // Set before the data checks, so the lunar entry responds even while weather is missing.
        holder.binding.lunarEnterLayout.setOnClickListener(RealtimeClickListener(0, this))

        // When region, data or its realtime part is null, the views below keep whatever an earlier
        // bind of a recycled holder put there.
        val region = this.region
        if (region == null) {
            return
        }
        val weatherData = data
        if (weatherData == null) {
            return
        }
        val weatherNow = weatherData.realtime
        if (weatherNow == null) {
            return
        }

        val aqiNow = weatherData.airQuality.realtime
        val aqiResult = aqiNow.aqi
        val aqiLevel = AqiUtils.getAqiLevel(aqiResult)
        val aqiBrief: String
        val aqiImageResource: Int
        // Maps the level label from AqiUtils to a brief string and face icon; any label not listed
        // falls to the level 1 pair. For example, the label 中度 with an aqi of 150 shows the aqi_l4
        // text followed by 150, next to svg_aqi_level_4.
        when (aqiLevel) {
            "良" -> {
                aqiBrief = context.getString(R.string.aqi_l2)
                aqiImageResource = R.drawable.svg_aqi_level_2
            }
            "轻度" -> {
                aqiBrief = context.getString(R.string.aqi_l3)
                aqiImageResource = R.drawable.svg_aqi_level_3
            }
            "中度" -> {
                aqiBrief = context.getString(R.string.aqi_l4)
                aqiImageResource = R.drawable.svg_aqi_level_4
            }
            "重度" -> {
                aqiBrief = context.getString(R.string.aqi_l5)
                aqiImageResource = R.drawable.svg_aqi_level_5
            }
            "严重" -> {
                aqiBrief = context.getString(R.string.aqi_l6)
                aqiImageResource = R.drawable.svg_aqi_level_6
            }
            else -> {
                aqiBrief = context.getString(R.string.aqi_l1)
                aqiImageResource = R.drawable.svg_aqi_level_1
            }
        }
        holder.binding.tvAqiBrief.text = "$aqiBrief $aqiResult"
        holder.binding.ivAqiFace.setImageResource(aqiImageResource)
        holder.binding.aqiEnterLayout.setOnClickListener(RealtimeClickListener(1, this))
        holder.binding.covidEnterLayout.setOnClickListener(RealtimeClickListener(2, this))
        val weatherStyle = WeatherDescriptionProvider.getWeatherStyle(weatherNow.weatherType)

        // Temperature, weather text and the brief line all share this one listener of type 4.
        val weatherClickListener = RealtimeClickListener(4, this)
        holder.binding.tvTemperature.setOnClickListener(weatherClickListener)
        holder.binding.tvWeather.setOnClickListener(weatherClickListener)

        holder.binding.tvTemperature.text = weatherNow.temperature
        holder.binding.tvWeather.text = weatherStyle.text
        // The gradient runs down one line height, from white at the top to the gradient-bottom
        // color; CLAMP keeps the end colors beyond that span.
        val textHeight = holder.binding.tvTemperature.lineHeight.toFloat()
        val shader = LinearGradient(0f, 0f, 0f, textHeight,
                intArrayOf(Color.WHITE, ContextCompat.getColor(context, R.color.beauty_realtime_temperature_text_gradient_bottom)),
                floatArrayOf(0f, 1f), Shader.TileMode.CLAMP)
        holder.binding.tvTemperature.paint.shader = shader

        // With fewer than two forecast days, tvBrief and its click listener are not touched on
        // this bind.
        if (weatherData.days15Forecast.size >= 2) {
            val today = weatherData.days15Forecast[0]
            val tomorrow = weatherData.days15Forecast[1]

            // Compares the max temperatures of forecast entries 0 and 1, and a value that does not
            // parse as an Int makes the difference 0. For example, 25 and 28 give 3, shown as the
            // higher phrase in dim white and then 3° in white.
            val temperatureDiff = try {
                tomorrow.maxTemperature.toInt() - today.maxTemperature.toInt()
            } catch (e: Exception) {
                0
            }

            val briefView = holder.binding.tvBrief
            val ssb = SpannableStringBuilder()
            if (temperatureDiff == 0) {
                ssb.color(ContextCompat.getColor(context, R.color.white_72_transparent)) {
                    append("与昨天气温相同")
                }
            } else if (temperatureDiff > 0) {
                ssb.color(ContextCompat.getColor(context, R.color.white_72_transparent)) {
                    append("比昨天高")
                }.color(Color.WHITE) {
                    append("${abs(temperatureDiff)}")
                    append("°")
                }
            } else {
                ssb.color(ContextCompat.getColor(context, R.color.white_72_transparent)) {
                    append("比昨天低")
                }.color(Color.WHITE) {
                    append("${abs(temperatureDiff)}")
                    append("°")
                }
            }
            // Wind direction, wind level and humidity follow after two spaces, with labels in the
            // dim color and values in white; a humidity of 60 ends the line with 60%.
            ssb.append("  ")
                    .color(ContextCompat.getColor(context, R.color.white_72_transparent)) {
                        append("${weatherNow.windDirection}风")
                    }
                    .color(Color.WHITE) {
                        append("${weatherNow.windLevel}级")
                    }
                    .append("  ")
                    .color(ContextCompat.getColor(context, R.color.white_72_transparent)) {
                        append("湿度")
                    }
                    .color(Color.WHITE) {
                        append("${weatherNow.humidity}%")
                    }
            briefView.text = ssb
            briefView.setOnClickListener(weatherClickListener)
        }

        holder.binding.days2ForecastLayout.setData(weatherData.days2Forecast)
        // The car limit view is looked up by id on each bind rather than held in the binding, and
        // it receives a new list copied from carLimitRegion.
        holder.binding.rootView.findViewById<CarLimitTipView>(R.id.car_limit_tip_view).setData(ArrayList(weatherData.carLimitRegion))

        holder.binding.extremeDayView.setAlarmData(region, weatherData.alarmList)
        // Logged once on every bind that has alarms, not once per alarm.
        if (weatherData.alarmList.isNotEmpty()) {
            reportAlarmEvent()
        }

        // Relies on lastHolder having been set to this holder above.
        checkShowTips()
        holder.binding.llTtsTip.setOnClickListener(RealtimeTipClickListener(this, holder))
        holder.binding.ttsView.setClickListener(HideTtsTipAction(this, holder))

        // Without radar data, all three radar views are hidden; with it, a rebind shows them again.
        if (WeatherManager.rainRadarData == null) {
            holder.binding.lottieViewRadar.visibility = View.GONE
            holder.binding.ivRainRadarDefault.visibility = View.GONE
            holder.binding.tvRainRadar.visibility = View.GONE
        } else {
            holder.binding.lottieViewRadar.visibility = View.VISIBLE
            holder.binding.ivRainRadarDefault.visibility = View.VISIBLE
            holder.binding.tvRainRadar.visibility = View.VISIBLE
            holder.binding.lottieViewRadar.setOnClickListener(RealtimeClickListener(3, this))
        }
    }

    private fun reportAlarmEvent() {
        AnalyticsReporter.logEvent("main_page_alarm_viewed", null)
    }

    // Shows at most two alarms.
    private fun BeautyExtremeDayView.setAlarmData(region: Region, alarms: ArrayList<WeatherAlarm>) {
        removeAllViews()
        // count is the smaller of the list size and 2, so three alarms show the first two and an
        // empty list leaves the view cleared.
        val count = if (alarms.size > 2) 2 else alarms.size
        for (index in 0 until count) {
            val viewItem = ExtremeDayItemView(this.context)
            viewItem.layoutParams = itemLayoutParams
            val alarm = alarms[index]
            // A type matches only when both the alarm type and the level agree; with no match the
            // generic icon, background and ExtremeDayClickListener are used.
            val type = ExtremeDayTypes.typesOf(alarm.type).find { it.level == alarm.level }

            if (type != null) {
                viewItem.binding.tvType.text = "${alarm.type}预警"
                viewItem.binding.ivIcon.setImageResource(type.iconRes)
                viewItem.binding.rootView.setBackgroundResource(type.backgroundRes)

                viewItem.setOnClickListener(ExtremeDayAlarmClickListener(viewItem, region, type, alarm))
            } else {
                viewItem.binding.tvType.text = "${alarm.type}预警"
                viewItem.binding.ivIcon.setImageResource(R.drawable.extreme_day_icon_other)
                viewItem.binding.rootView.setBackgroundResource(R.drawable.shape_extreme_day_view_1)

                viewItem.setOnClickListener(ExtremeDayClickListener(viewItem, region, alarm))
            }
            addView(viewItem)
        }
    }

    // Hides the TTS tip if it was already shown today.
    private fun checkShowTips() {
        // The key holds the current day as yyyyMMdd in the default locale, so a flag set today no
        // longer matches tomorrow.
        val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        if (tipPrefs.getBoolean("TIP_SHOWED_${dateFormat.format(Calendar.getInstance().time)}", false)) {
            // Only ever hides the tip; it is not made visible again here.
            lastHolder?.binding?.llTtsTip?.visibility = View.GONE
        }
    }

    fun markTipShown() {
        val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        tipPrefs.putBoolean("TIP_SHOWED_${dateFormat.format(Calendar.getInstance().time)}", true)
    }

    /**
     * Every instance reports the single item type 0.
     */
    override fun getItemType(): Int {
        return 0
    }

    /**
     * Equality is by identity, so two items with equal fields are still different.
     */
    override fun equals(other: Any?): Boolean {
        return other === this
    }

    /**
     * Combines context, region, data and lastHolder with the multiplier 31, so the result changes
     * whenever any of those fields is reassigned.
     */
    override fun hashCode(): Int {
        var result = context.hashCode()
        result = 31 * result + (region?.hashCode() ?: 0)
        result = 31 * result + (data?.hashCode() ?: 0)
        result = 31 * result + (lastHolder?.hashCode() ?: 0)
        return result
    }

    /**
     * Keeps the binding from createViewHolder so binds reach the views without further lookups.
     */
    class RealtimeViewHolder(val binding: BeautyLayoutHomeRealtimePageItemBinding, parent: Adapter<*>)
        : FlexibleViewHolder(binding.rootView, parent, false)
}
