package com.quarivik.warmweather.core

import java.util.Calendar
import java.util.Random

/** Sign of a date and the day's fortune values, fixed per day and sign. */
object SelectedDateHolder {

    @JvmStatic
    fun of(calendar: Calendar): SelectedDate {
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        // The sign whose start is the latest one not after the date; before Jan 20 it is Capricorn.
        return SelectedDate.values().filter { it.startMonth < month || (it.startMonth == month && it.startDay <= day) }
            .maxByOrNull { it.startMonth * 100 + it.startDay } ?: SelectedDate.CAPRICORN
    }

    private fun random(calendar: Calendar, sign: SelectedDate, salt: Int) =
        Random(calendar.get(Calendar.YEAR) * 1000L + calendar.get(Calendar.DAY_OF_YEAR) + sign.ordinal * 37L + salt)

    /** 1..5 */
    @JvmStatic
    fun ratingLevel(calendar: Calendar, sign: SelectedDate): Int = random(calendar, sign, 1).nextInt(5) + 1

    /** Another sign's name. */
    @JvmStatic
    fun luckyConstellation(calendar: Calendar, sign: SelectedDate): CharSequence {
        val others = SelectedDate.values().filter { it != sign }
        return others[random(calendar, sign, 2).nextInt(others.size)].title
    }
}
