/*
 * A tappable view that reads the current region's weather aloud through SpeechManager and shows a
 * Lottie robot animation when idle and a sound animation while speaking. A tap first runs
 * clickCallback, then either stops the speech in progress or builds a report from the region's
 * weather data and passes it to SpeechManager.speak. While attached, the view is registered as a
 * SpeechManager listener through a WeakReference. The animation is switched by three sources: the
 * onStart and onStop callbacks, the completion lambda given to speak, and attach/detach.
 */
package com.oh.app.main.home.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.Toast
import com.airbnb.lottie.LottieDrawable
import com.quarivik.warmweather.core.AnalyticsReporter
import com.quarivik.warmweather.core.BeautyLayoutHomeTtsBinding
import com.quarivik.warmweather.core.RegionHolder
import com.quarivik.warmweather.core.SpeechManager
import com.quarivik.warmweather.core.WeatherDescriptionProvider
import com.quarivik.warmweather.core.WeatherRepository
import com.quarivik.warmweather.core.WeatherStyle
import com.oh.app.R
import java.lang.ref.WeakReference
import java.util.Calendar

class BeautyTTSView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs), SpeechManager.SpeechListener {
    /**
     * The layout is inflated with attachToRoot false and added by hand in apply, so the binding
     * root is the only child, and a tap anywhere on it goes to onTtsClicked.
     */
    val binding = BeautyLayoutHomeTtsBinding.bind(
            LayoutInflater.from(this.context).inflate(R.layout.beauty_layout_home_tts, this, false)
    ).apply {
        addView(this.root)
        this.root.setOnClickListener { onTtsClicked() }
    }

    fun onTtsClicked() {
        clickCallback?.invoke()
        // A tap during speech only stops it and goes back to the robot animation; the analytics
        // event is logged only on the start path.
        if (SpeechManager.isSpeaking) {
            SpeechManager.stop()
            playRobotAnimation()
        } else {
            AnalyticsReporter.logEvent("main_page_tts_clicked", null)
            // The toast returns before playSoundAnimation, so the current animation is left as it
            // is.
            if (!SpeechManager.isEnabled) {
                Toast.makeText(context, "请稍候再播", Toast.LENGTH_SHORT).show()
                return
            }
            playSoundAnimation()
            val region = RegionHolder.getCurrentRegion()
            // If there is no region or no weather data, text stays empty and speak is still called
            // with it.
            var text = ""
            if (region != null) {
                val weatherData = WeatherRepository.getWeatherData(region.id)
                if (weatherData != null) {
                    // Needs at least two forecast days: index 0 is today and index 1 is tomorrow.
                    val todayForecast = weatherData.days2Forecast[0]
                    val tomorrowForecast = weatherData.days2Forecast[1]
                    val todayWeather = WeatherDescriptionProvider.getWeatherStyle(todayForecast.dayWeather)
                    val tonightWeather = WeatherDescriptionProvider.getWeatherStyle(todayForecast.nightWeather)
                    val tomorrowWeather = WeatherDescriptionProvider.getWeatherStyle(tomorrowForecast.dayWeather)
                    val airQuality = weatherData.airQuality
                    // 无法解析的 AQI 按 0 处理
                    val aqi = try {
                        airQuality.realtime.aqi.toInt()
                    } catch (e: Throwable) {
                        0
                    }
                    // Each bound belongs to the lower band: an AQI of 150 fails "> 150" and
                    // matches "> 100", while 151 matches "> 150".
                    val airQualityLevel = when {
                        aqi > 300 -> "严重污染"
                        aqi > 200 -> "重度污染"
                        aqi > 150 -> "中度污染"
                        aqi > 100 -> "轻度污染"
                        aqi > 50 -> "良"
                        else -> "优"
                    }
                    text = StringBuffer().apply {
                        val calendar = Calendar.getInstance()
                        // The four ranges cover hours 0 to 23, so exactly one branch runs. Hours 5
                        // to 17 speak today's daytime weather. Hours 18 to 4 speak tonight's
                        // weather and tomorrow's daytime weather, so at hour 4 the report reads
                        // from the evening branch.
                        when (calendar.get(Calendar.HOUR_OF_DAY)) {
                            in 5 until 12 -> {
                                // 早上
                                append("早上好，${context.resources.getString(R.string.app_name)}为您播报。${region.name}，")
                                append("今日天气${todayWeather.text}，")
                            }
                            in 12 until 18 -> {
                                // 下午
                                append("您好，${context.resources.getString(R.string.app_name)}为您播报。${region.name}，")
                                append("今日天气${todayWeather.text}，")
                            }
                            in 18 until 24 -> {
                                // 晚上
                                append("晚上好，${context.resources.getString(R.string.app_name)}为您播报。${region.name}，")
                                append("今天夜间到明天白天${formatWeatherTransition(tonightWeather, tomorrowWeather)}，")
                            }
                            in 0 until 5 -> {
                                // 深夜
                                append("晚上好，${context.resources.getString(R.string.app_name)}为您播报。${region.name}，")
                                append("今天夜间到明天白天${formatWeatherTransition(tonightWeather, tomorrowWeather)}，")
                            }
                        }

                        // The temperature, wind, humidity and air parts always come from
                        // todayForecast, whichever greeting branch ran.
                        append("最高温度，").append(formatTemperature(todayForecast.maxTemperature)).append("，")
                        append("最低温度，").append(formatTemperature(todayForecast.minTemperature)).append("，")
                        append(todayForecast.windDirection).append("风").append(todayForecast.windLevel).append("级，")
                        append("相对湿度百分之").append(todayForecast.humidity).append("，")
                        append("空气质量").append(airQualityLevel)
                    }.toString()
                }
            }
            // Once speech ends, the completion lambda switches back to the robot animation.
            SpeechManager.speak(text) { playRobotAnimation() }
        }
    }

    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The listener is added as a WeakReference but removed on detach by passing the view
        // itself.
        SpeechManager.addListener(WeakReference(this))
        // On reattach, the animation is made to match the current speech state.
        if (SpeechManager.isSpeaking) {
            playSoundAnimation()
        } else {
            playRobotAnimation()
        }
    }

    public override fun onDetachedFromWindow() {
        SpeechManager.removeListener(this)
        super.onDetachedFromWindow()
        playRobotAnimation()
    }

    /**
     * onStart and onStop are SpeechManager.SpeechListener callbacks and mirror speech state in the
     * animation.
     */
    override fun onStart() {
        playSoundAnimation()
    }

    override fun onStop() {
        playRobotAnimation()
    }

    /**
     * "12" gives "12摄氏度". Non-numeric input goes to the catch and gets the unit appended
     * unchanged.
     * A number below zero is spoken without its sign after 零下: "-9" gives "零下9摄氏度".
     */
    fun formatTemperature(temp: String): String {
        return try {
            if (temp.toInt() >= 0) {
                "${temp}摄氏度"
            } else {
                "零下${-temp.toInt()}摄氏度"
            }
        } catch (t: Exception) {
            "${temp}摄氏度"
        }
    }

    fun formatWeatherTransition(weatherA: WeatherStyle, weatherB: WeatherStyle): String {
        // Equal texts give one word, so "A" and "A" give "A", while "A" and "B" give "A转B".
        return if (weatherA.text == weatherB.text) {
            weatherA.text
        } else {
            "${weatherA.text}转${weatherB.text}"
        }
    }

    /**
     * This and playSoundAnimation set the asset JSON and image folder together, then loop forever
     * with an INFINITE repeat count.
     */
    fun playRobotAnimation() {
        binding.lottieView.setAnimation("lottie/robot/data.json")
        binding.lottieView.imageAssetsFolder = "lottie/robot/images/"
        binding.lottieView.repeatCount = LottieDrawable.INFINITE
        binding.lottieView.playAnimation()
    }

    fun playSoundAnimation() {
        binding.lottieView.setAnimation("lottie/sound/data.json")
        binding.lottieView.imageAssetsFolder = "lottie/sound/images/"
        binding.lottieView.repeatCount = LottieDrawable.INFINITE
        binding.lottieView.playAnimation()
    }

    /**
     * clickCallback runs at the start of every tap, before speech is stopped or started;
     * setClickListener replaces any earlier callback.
     */
    var clickCallback: (() -> Unit)? = null

    fun setClickListener(callback: () -> Unit) {
        clickCallback = callback
    }
}
