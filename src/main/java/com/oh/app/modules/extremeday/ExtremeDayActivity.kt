package com.oh.app.modules.extremeday

import android.os.Bundle
import com.oh.app.view.addText
import com.oh.app.view.simplePage
import com.quarivik.warmweather.core.BaseActivity
import com.quarivik.warmweather.core.WeatherAlarm
import java.text.SimpleDateFormat
import java.util.Locale

/** The weather alarm passed in, for the named region. */
class ExtremeDayActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val page = simplePage("${intent.getStringExtra("EXTRA_REGION_NAME") ?: ""}预警")
        val alarm = intent.getSerializableExtra("EXTRA_EXTREME_DAY_DATA") as? WeatherAlarm ?: return
        page.addText(alarm.title, 18f, true)
        page.addText("${alarm.type}${intent.getStringExtra("EXTRA_EXTREME_DAY_LEVEL") ?: alarm.level}预警")
        page.addText("发布时间：${SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(alarm.publishTime)}")
        page.addText(alarm.desc)
    }
}
