package com.quarivik.warmweather.core

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.oh.app.R
import com.oh.app.main.aqi.view.AqiArcView
import com.oh.app.main.forecast.views.BeautyForecastAqiHalfCircle
import com.oh.app.modules.days40.views.TemperatureTrendingView
import com.oh.app.modules.days40.views.WeatherCalendarView
import com.oh.app.view.TypefaceTextView

// Hand-written view bindings of the forecast, AQI and 40-day layouts.

class AqiFeedBinding(val root: View) {
    val statusBar: View = root.findViewById(R.id.status_bar)
    val backHomeLayout: View = root.findViewById(R.id.back_home_layout)
    val toolbarContainer: View = root.findViewById(R.id.toolbar_container)
    val headerLayout: View = root.findViewById(R.id.header_layout)
    val headerTitleLabel: TextView = root.findViewById(R.id.header_title_label)
    val recyclerView: NewsRecyclerView = root.findViewById(R.id.recycler_view)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            AqiFeedBinding(inflater.inflate(R.layout.fragment_aqi, parent, attach))
    }
}

class AqiCenterItemBinding(
    val root: ConstraintLayout, val aqiRealtimeBoardView: AqiArcView, val aqiRealtimeLevelDesc: AppCompatTextView,
    val aqiRealtimeLevelLabel: AppCompatTextView, val aqiRealtimeValueLabel: TypefaceTextView,
    val updateTimeLabel: AppCompatTextView, val whatAqiLabel: AppCompatTextView
)

class BeautyLayoutAqiMainRegionOrderItemBinding(val root: View) {
    val allRegionNum1Label: TextView = root.findViewById(R.id.all_region_num1_label)
    val allRegionNum2Label: TextView = root.findViewById(R.id.all_region_num2_label)

    companion object {
        fun bind(view: View) = BeautyLayoutAqiMainRegionOrderItemBinding(view)
    }
}

class ForecastAqiItemBinding(
    val root: LinearLayout, val halfCircle: BeautyForecastAqiHalfCircle, val layout: LinearLayout,
    val tvAqiBrief: TextView, val tvAqiDesc: TextView
)

class BeautyLayoutDay40CalendarItemBinding(private val rootView: View) {
    val tvCurrentMonth: TextView = rootView.findViewById(R.id.tv_current_month)
    val weatherCalendar: WeatherCalendarView = rootView.findViewById(R.id.weather_calendar)
    val ivLastMonth: View = rootView.findViewById(R.id.iv_last_month)
    val ivNextMonth: View = rootView.findViewById(R.id.iv_next_month)

    fun getRoot(): View = rootView

    companion object {
        fun bind(view: View) = BeautyLayoutDay40CalendarItemBinding(view)
    }
}

class LayoutDay40ExperssItemBinding(val root: LinearLayout, val adBottomOffset: View, val adContainer: FrameLayout)

class LayoutDay40TemperatureItemBinding(
    val root: LinearLayout, val temperatureTrendingChart: TemperatureTrendingView,
    val tvTemperatureDateRange: TextView, val tvTemperatureTrendDetail: TextView
)
