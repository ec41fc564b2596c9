/*
 * Logs a click, then opens the extreme-day screen with the region name and the alarm data as
 * extras and the level extra set to null.
 */
package com.quarivik.warmweather.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import com.oh.app.modules.extremeday.ExtremeDayActivity
import com.oh.app.repositories.region.Region

class ExtremeDayClickListener(
        val host: ExtremeDayItemView,
        val region: Region,
        val alarmData: WeatherAlarm
) : View.OnClickListener {

    override fun onClick(view: View) {
        AnalyticsReporter.logEvent("main_page_alarm_clicked", null)
        val context: Context = host.getContext()
        val regionName: String = region.name
        val intent: Intent = Intent(context, ExtremeDayActivity::class.java)
        intent.putExtra("EXTRA_REGION_NAME", regionName)
        intent.putExtra("EXTRA_EXTREME_DAY_DATA", alarmData)
        intent.putExtra("EXTRA_EXTREME_DAY_LEVEL", null as String?)
        // Starting an activity from a context that is not an Activity needs NEW_TASK; an Activity
        // context starts it in its own task.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        context.startActivity(intent)
    }
}
