/*
 * Converts the instant of a Gregorian Calendar into ICU's ChineseCalendar once, at construction.
 * It reads the month, day and leap flag from it, and toBriefText turns those into Chinese text.
 */
package com.quarivik.warmweather.core

import android.icu.util.ChineseCalendar
import java.util.Calendar

/** The Chinese lunar date of a day, computed locally. */
class LunarDate(calendar: Calendar) {
    private val lunar = ChineseCalendar(calendar.time)
    /**
     * ICU months are 0-based, so +1 gives 1..12 to index monthName with month - 1.
     */
    private val month = lunar.get(ChineseCalendar.MONTH) + 1
    private val day = lunar.get(ChineseCalendar.DAY_OF_MONTH)
    private val isLeapMonth = lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1

    /** For example "八月十五", "闰四月初一", "腊月廿三". */
    fun toBriefText(): String {
        val monthName = arrayOf("正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊")[month - 1]
        val digits = arrayOf("一", "二", "三", "四", "五", "六", "七", "八", "九", "十")
        val dayName = when {
            day == 10 -> "初十"
            day == 20 -> "二十"
            day == 30 -> "三十"
            else -> arrayOf("初", "十", "廿")[day / 10] + digits[day % 10 - 1]
        }
        return (if (isLeapMonth) "闰" else "") + monthName + "月" + dayName
    }
}
