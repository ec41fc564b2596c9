package com.quarivik.warmweather.core

import android.graphics.Color

/** AQI value → level name, description, colours and dial progress (national AQI bands). */
object AqiUtils {
    private class Level(val max: Int, val name: String, val desc: String, val color: String, val legend: String)

    private val levels = listOf(
        Level(50, "优", "空气质量令人满意，基本无空气污染", "#4CC864", "#00E400"),
        Level(100, "良", "空气质量可接受，极少数敏感人群应减少户外活动", "#C8B432", "#FFC000"),
        Level(150, "轻度", "易感人群症状有轻度加剧，应减少长时间户外锻炼", "#E68C32", "#FF7E00"),
        Level(200, "中度", "进一步加剧易感人群症状，一般人群适量减少户外运动", "#D25050", "#FF0000"),
        Level(300, "重度", "心脏病和肺病患者症状显著加剧，一般人群应减少户外活动", "#964BA0", "#99004C"),
        Level(Int.MAX_VALUE, "严重", "健康人群运动耐受力降低，应避免户外活动", "#7D2D3C", "#7E0023")
    )

    /** A value that is not a number, or is negative, reads as level 1. */
    private fun levelOf(aqi: String): Level {
        val value = aqi.trim().toDoubleOrNull()?.takeIf { it >= 0 } ?: return levels[0]
        return levels.first { value <= it.max }
    }

    fun getAqiLevel(aqi: String) = levelOf(aqi).name

    fun getLevelDescription(aqi: String) = levelOf(aqi).desc

    fun getLevelColor(aqi: String) = Color.parseColor(levelOf(aqi).color)

    /** Legend colour of a level, given its name or its description. */
    fun getLegendColor(level: String) =
        Color.parseColor((levels.firstOrNull { it.name == level || it.desc == level } ?: levels[0]).legend)

    /** Dial progress in percent of the 0..500 scale. */
    fun getAqiProgress(aqi: String) = ((aqi.trim().toDoubleOrNull() ?: 0.0) / 5).coerceIn(0.0, 100.0).toInt()
}
