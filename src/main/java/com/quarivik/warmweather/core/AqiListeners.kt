/*
 * Click and scroll listeners for the AQI page. The realtime gauge and the city ranking open
 * dialogs, the back-home bar asks the controller to scroll to the top, and the scroll listener
 * keeps a running total of the scroll on the controller.
 */
package com.quarivik.warmweather.core

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.R

/** "What is AQI" on the realtime gauge. */
class AqiItemClickListener(val item: AqiRealtimeItem) : View.OnClickListener {
    override fun onClick(v: View) {
        AlertDialog.Builder(v.context).setTitle(R.string.aqi_what_is).setMessage(R.string.aqi_what_is_desc)
            .setPositiveButton(android.R.string.ok, null).show()
    }
}

/** Shows the whole city ranking, cleanest first. */
class RegionOrderItemClickListener(val item: AqiRegionOrderAdapter) : View.OnClickListener {
    override fun onClick(v: View) {
        // Ranks by AQI as a number, lowest first, and an AQI that isn't a number sorts last, e.g.
        // 35, 80 and "-" become ranks 1, 2 and 3.
        val rows = item.aqiList.sortedBy { it.aqi.toIntOrNull() ?: Int.MAX_VALUE }
            .mapIndexed { i, rank -> "${i + 1}. ${rank.cityName}  ${rank.aqi}" }
        AlertDialog.Builder(v.context).setTitle("城市空气质量排名").setItems(rows.toTypedArray(), null)
            .setPositiveButton(android.R.string.ok, null).show()
    }
}

class BackHomeClickListener(val controller: AqiSectionController) : View.OnClickListener {
    override fun onClick(v: View?) = controller.scrollToTop()
}

/** Tracks the scroll offset and switches between toolbar and back-home bar. */
class AqiScrollListener(val controller: AqiSectionController) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // The sum of dy equals the distance from the top only if counting began with the list at
        // the top.
        controller.scrollPosition += dy
        controller.updateToolbarVisibility()
    }
}
