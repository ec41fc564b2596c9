/*
 * Attaches a TemperatureMarkerView to the trend chart and highlights the entry nearest the chart's
 * top-right corner.
 */
package com.quarivik.warmweather.core

import com.oh.app.R
import com.oh.app.modules.days40.views.TemperatureTrendingView

class TemperatureChartSetup(private val view: TemperatureTrendingView) : Runnable {
    override fun run() {

        val context = view.context
        // Read when run; a chart that has not been laid out yet reports a height of 0.
        val height = view.binding.chart.height.toFloat()
        view.markerView = TemperatureMarkerView(context, R.layout.item_marker, height)
        view.binding.chart.setMarker(view.markerView)
        // Passing true makes the chart notify its value-selected listener.
        view.binding.chart.highlightValue(view.binding.chart.getHighlightByTouchPoint(view.binding.chart.right.toFloat(), view.binding.chart.top.toFloat()), true)
    }
}
