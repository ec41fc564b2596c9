/*
 * Shows today's date with its weekday and lunar date. If the current region has stored weather
 * data, it adds that data's lunar date, stem-branch year, month and day, zodiac, and solar term.
 */
package com.oh.app.modules.calendar

import android.os.Bundle
import com.oh.app.view.addText
import com.oh.app.view.simplePage
import com.quarivik.warmweather.core.BaseActivity
import com.quarivik.warmweather.core.LunarDate
import com.quarivik.warmweather.core.RegionHolder
import com.quarivik.warmweather.core.WeatherRepository
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Today's almanac: the date, its lunar date and the current region's lunar data. */
class LunarCalendarActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val page = simplePage("万年历")
        val today = Calendar.getInstance()
        // Locale.CHINA makes EEEE print the weekday in Chinese.
        page.addText(SimpleDateFormat("yyyy年M月d日 EEEE", Locale.CHINA).format(today.time), 20f, true)
        page.addText("农历${LunarDate(today).toBriefText()}", 18f)
        // With no current region, or no stored data for it, the page ends after the two date
        // lines.
        val lunar = RegionHolder.getCurrentRegion()?.let { WeatherRepository.getWeatherData(it.id) }?.lunarData ?: return
        page.addText("农历：${lunar.lunarDate}")
        page.addText("干支：${lunar.eraYear}年 ${lunar.eraMonth}月 ${lunar.eraDay}日")
        page.addText("生肖：${lunar.zodiac}")
        // The solar-term line appears only when the term is non-empty.
        if (lunar.solarTerm.isNotEmpty()) page.addText("节气：${lunar.solarTerm}")
    }
}
