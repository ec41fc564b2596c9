package com.quarivik.warmweather.core

import java.util.Locale

object FileSizeFormatter {
    /** "12.3 MB"; with [withDecimal] false the value is rounded to a whole number. */
    fun format(size: Long, withDecimal: Boolean): String {
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        var value = size.toDouble()
        var unit = 0
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        val pattern = if (withDecimal && unit > 0) "%.1f %s" else "%.0f %s"
        return String.format(Locale.US, pattern, value, units[unit])
    }
}
