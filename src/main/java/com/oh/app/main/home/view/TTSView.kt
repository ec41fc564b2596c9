package com.oh.app.main.home.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.oh.app.R
import com.quarivik.warmweather.core.TtsClickListener
import com.quarivik.warmweather.core.WeatherStyle

/** Plain twin of BeautyTTSView: an icon that collapses, turns to "speaking" while the report plays, then resets. */
class TTSView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    class Content(val icon: ImageView)

    val content = Content(ImageView(context).apply { setImageResource(R.drawable.tts_icon_idle) })

    init {
        addView(content.icon, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        setOnClickListener(TtsClickListener(this))
    }

    fun getWeatherChangeText(from: WeatherStyle, to: WeatherStyle) = if (from.text == to.text) from.text else "${from.text}转${to.text}"

    fun getTemperatureText(temp: String) = if ((temp.toIntOrNull() ?: 0) < 0) "零下${temp.removePrefix("-")}摄氏度" else "${temp}摄氏度"

    companion object {
        /** Idle look: the idle icon at full size. */
        @JvmStatic
        fun resetView(view: TTSView) {
            view.content.icon.animate().cancel()
            view.content.icon.setImageResource(R.drawable.tts_icon_idle)
            view.content.icon.scaleY = 1f
        }

        /** End of the collapse: the icon comes back as "speaking". */
        @JvmStatic
        fun finishAnimation(view: TTSView) {
            view.content.icon.setImageResource(R.drawable.tts_icon_speaking)
            view.content.icon.animate().scaleY(1f).setDuration(250).start()
        }
    }
}

