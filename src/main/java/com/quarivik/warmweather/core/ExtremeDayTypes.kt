package com.quarivik.warmweather.core

import com.oh.app.R

/** How an alarm of one type and level is drawn. */
class ExtremeDayType(val level: String, val iconRes: Int, val backgroundRes: Int)

/** Alarm type (as the API names it, e.g. "暴雨") → its look at each warning level. */
object ExtremeDayTypes {
    private val icons = mapOf(
        "台风" to R.drawable.extreme_day_icon_typhoon, "暴雨" to R.drawable.extreme_day_icon_rainstorm,
        "暴雪" to R.drawable.extreme_day_icon_snowstorm, "寒潮" to R.drawable.extreme_day_icon_cold_wave,
        "大风" to R.drawable.extreme_day_icon_gale, "沙尘暴" to R.drawable.extreme_day_icon_sandstorm,
        "高温" to R.drawable.extreme_day_icon_heat, "干旱" to R.drawable.extreme_day_icon_drought,
        "雷电" to R.drawable.extreme_day_icon_lightning, "冰雹" to R.drawable.extreme_day_icon_hail,
        "霜冻" to R.drawable.extreme_day_icon_frost, "大雾" to R.drawable.extreme_day_icon_fog,
        "霾" to R.drawable.extreme_day_icon_haze, "道路结冰" to R.drawable.extreme_day_icon_road_icing
    )
    private val levels = listOf(
        "蓝色" to R.drawable.extreme_day_bg_blue, "黄色" to R.drawable.extreme_day_bg_yellow,
        "橙色" to R.drawable.extreme_day_bg_orange, "红色" to R.drawable.extreme_day_bg_red
    )

    /** Empty for a type without its own look. */
    fun typesOf(type: String): List<ExtremeDayType> {
        val icon = icons[type] ?: return emptyList()
        return levels.map { (level, bg) -> ExtremeDayType(level, icon, bg) }
    }
}
