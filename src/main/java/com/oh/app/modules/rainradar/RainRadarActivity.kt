package com.oh.app.modules.rainradar

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.oh.app.R
import com.oh.app.view.bindTitleBar
import com.quarivik.warmweather.core.BaseActivity
import com.quarivik.warmweather.core.HttpManager
import com.quarivik.warmweather.core.RainRadarSliderRunnable
import com.quarivik.warmweather.core.WeatherManager
import okhttp3.Request
import java.text.SimpleDateFormat
import java.util.Locale

/** Rain radar: the radar frames of WeatherManager.rainRadarData looped over the map, 80 ms a step. */
class RainRadarActivity : BaseActivity() {
    class Binding(activity: RainRadarActivity) {
        val slider: SeekBar = activity.findViewById(R.id.slider)
        val overlayView: ImageView = activity.findViewById(R.id.radar_overlay)
        val tvDesc: TextView = activity.findViewById(R.id.tv_desc)
    }

    /** The radar layer drawn over the map. */
    class Overlay(private val view: ImageView) {
        fun setImage(frame: Bitmap) = view.setImageBitmap(frame)
    }

    lateinit var binding: Binding
    lateinit var overlay: Overlay
    val handler = Handler(Looper.getMainLooper())

    /** 21 frames (slider steps of 6 over 0..120); fewer radar layers are spread over them. */
    var frameImages: List<Bitmap> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rain_radar)
        bindTitleBar("降雨雷达")
        binding = Binding(this)
        overlay = Overlay(binding.overlayView)
        binding.slider.max = 120
        val data = WeatherManager.rainRadarData
        if (data == null) {
            binding.tvDesc.text = "暂无雷达数据"
            return
        }
        binding.tvDesc.text = data.des + (data.timeUpdated?.let { "  ${SimpleDateFormat("HH:mm", Locale.CHINA).format(it)}更新" } ?: "")
        val urls = data.layers.map { it.url }
        Thread {
            val frames = urls.mapNotNull { url ->
                runCatching {
                    HttpManager.getClient().newCall(Request.Builder().url(url).build()).execute()
                        .use { resp -> resp.body?.byteStream()?.let { BitmapFactory.decodeStream(it) } }
                }.getOrNull()
            }
            if (frames.isEmpty()) return@Thread
            handler.post {
                if (isDestroyed) return@post
                frameImages = List(21) { frames[it * frames.size / 21] }
                handler.post(RainRadarSliderRunnable(this))
            }
        }.start()
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
