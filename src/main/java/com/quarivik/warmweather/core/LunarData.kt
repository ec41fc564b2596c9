/*
 * Holds one day's parsed lunar fields, all strings except date.
 */
package com.quarivik.warmweather.core

import java.util.Date

data class LunarData(
    val date: Date,
    val lunarDate: String,
    val solarTerm: String,
    val zodiac: String,
    val eraYear: String,
    val eraMonth: String,
    val eraDay: String
)
