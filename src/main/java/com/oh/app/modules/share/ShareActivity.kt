package com.oh.app.modules.share

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import com.oh.app.repositories.region.Region
import com.oh.app.view.addText
import com.oh.app.view.simplePage
import com.quarivik.warmweather.core.AqiUtils
import com.quarivik.warmweather.core.BaseActivity
import com.quarivik.warmweather.core.WeatherDescriptionProvider
import com.quarivik.warmweather.core.WeatherRepository

/** Shares the weather of the region passed under EXTRA_CURRENT_REGION as text. */
class ShareActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val page = simplePage("分享天气")
        val region = intent.getSerializableExtra("EXTRA_CURRENT_REGION") as? Region
        val text = region?.let { shareText(it) } ?: ""
        page.addText(text, 17f)
        page.addView(Button(this).apply {
            this.text = "分享"
            isEnabled = text.isNotEmpty()
            setOnClickListener {
                startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, text), "分享天气"))
            }
        })
    }

    private fun shareText(region: Region): String {
        val data = WeatherRepository.getWeatherData(region.id) ?: return region.name
        val now = data.realtime
        val today = data.days2Forecast.firstOrNull()
        return buildString {
            append(region.name)
            if (now != null) append(" 现在${WeatherDescriptionProvider.getWeatherStyle(now.weatherType).text} ${now.temperature}°")
            if (today != null) append("，今天${today.minTemperature}°~${today.maxTemperature}°")
            append("，空气质量${AqiUtils.getAqiLevel(data.airQuality.realtime.aqi)}")
        }
    }
}
