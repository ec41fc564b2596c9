/*
 * Click handler of an alarm chip: logs the click, then opens ExtremeDayActivity with the region
 * name, the alarm and the type's level as extras.
 */
package com.quarivik.warmweather.core

import android.app.Activity
import android.content.Intent
import android.view.View
import com.oh.app.modules.extremeday.ExtremeDayActivity
import com.oh.app.repositories.region.Region

/** Opens the alarm's detail with its known level (ExtremeDayClickListener handles alarms without a look). */
class ExtremeDayAlarmClickListener(
    val host: ExtremeDayItemView,
    val region: Region,
    val type: ExtremeDayType,
    val alarmData: WeatherAlarm,
) : View.OnClickListener {
    override fun onClick(view: View) {
        AnalyticsReporter.logEvent("main_page_alarm_clicked")
        val context = host.context
        val intent = Intent(context, ExtremeDayActivity::class.java)
            .putExtra("EXTRA_REGION_NAME", region.name)
            .putExtra("EXTRA_EXTREME_DAY_DATA", alarmData)
            .putExtra("EXTRA_EXTREME_DAY_LEVEL", type.level)
        // A non-Activity context, such as the application, can start an activity only with
        // FLAG_ACTIVITY_NEW_TASK; an Activity context keeps the screen in its own task.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
