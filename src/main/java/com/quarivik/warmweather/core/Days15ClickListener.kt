/*
 * Logs an analytics event on click, then broadcasts ACTION_SWITCH_TAB asking for tab index 1 and
 * the sub-page given at construction, using the holder layout's context.
 */
package com.quarivik.warmweather.core

import android.content.Intent
import android.view.View

import com.oh.app.main.home.view.Days15ForecastLayout

class Days15ClickListener(
        private val host: Days15ForecastLayout.Holder,
        private val page: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        AnalyticsReporter.logEvent("main_page_days15_weather_clicked", null)
        host.layout.context.sendBroadcast(Intent("ACTION_SWITCH_TAB").apply {
            putExtra("EXTRA_TAB_INDEX", 1)
            putExtra("EXTRA_SUB_PAGE_INDEX", page)
        })
    }
}
