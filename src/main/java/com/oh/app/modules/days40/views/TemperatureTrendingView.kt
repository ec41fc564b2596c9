package com.oh.app.modules.days40.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.quarivik.warmweather.core.Day40Item
import com.quarivik.warmweather.core.TemperatureChartSetup
import com.quarivik.warmweather.core.TemperatureMarkerView

/** Max/min temperature lines of the 40 days; the marker shows the touched day. */
class TemperatureTrendingView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    class Binding(val chart: LineChart)

    val binding = Binding(LineChart(context))
    var markerView: TemperatureMarkerView? = null

    init {
        addView(binding.chart, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setData(items: List<Day40Item>) {
        fun set(label: String, color: Int, temp: (Day40Item) -> String) = LineDataSet(
            items.mapIndexedNotNull { i, day -> temp(day).toFloatOrNull()?.let { Entry(i.toFloat(), it, day) } }, label
        ).apply {
            setColor(color)
            setLineWidth(2f)
            setCircleRadius(2f)
        }
        binding.chart.setData(LineData(set("最高温", Color.rgb(0xF2, 0x99, 0x4A)) { it.maxTemperature },
            set("最低温", Color.rgb(0x2F, 0x80, 0xED)) { it.minTemperature }))
        // The marker needs the chart's laid-out height.
        if (items.isNotEmpty()) binding.chart.post(TemperatureChartSetup(this))
    }
}
