/*
 * Lists the monitoring stations passed in the intent on a square map, together with the saved
 * device position. A line below the map summarises the first station. StationMapView parses each
 * station's coordinates once and, on every draw, scales all valid points and the saved position
 * into one shared box. The first station is drawn larger.
 */
package com.oh.app.main.aqi.detail

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.oh.app.view.addText
import com.oh.app.view.simplePage
import com.quarivik.warmweather.core.AqiUtils
import com.quarivik.warmweather.core.BaseActivity
import com.quarivik.warmweather.core.AqiCityItem
import com.quarivik.warmweather.core.LocationHelper

/** The stations passed under EXTRA_AQI_STATION_DATA (selected one first) plotted by position, with the saved location. */
class AqiStationMapActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("UNCHECKED_CAST")
        val stations = intent.getSerializableExtra("EXTRA_AQI_STATION_DATA") as? ArrayList<AqiCityItem> ?: ArrayList()
        val page = simplePage("监测站地图")
        // The map's height equals the screen width, which gives a square drawing area.
        val size = resources.displayMetrics.widthPixels
        page.addView(StationMapView(this, stations), LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size))
        stations.firstOrNull()?.let { page.addText("${it.stationName}  AQI ${it.aqi}  ${AqiUtils.getAqiLevel(it.aqi)}  ${it.distance}km", 16f, true) }
    }

    private class StationMapView(context: Context, private val stations: List<AqiCityItem>) : View(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 11 * resources.displayMetrics.density }
        /**
         * Stored as [longitude, latitude], so index 0 feeds x and index 1 feeds y.
         */
        private val here = doubleArrayOf(LocationHelper.getSavedLongitude(), LocationHelper.getSavedLatitude())
        /**
         * A station whose longitude or latitude fails to parse maps to null. Its index is kept, so
         * points[i] still matches stations[i].
         */
        private val points = stations.map { s ->
            s.longitude.toDoubleOrNull()?.let { lon -> s.latitude.toDoubleOrNull()?.let { lat -> doubleArrayOf(lon, lat) } }
        }

        override fun onDraw(canvas: Canvas) {
            canvas.drawColor(Color.rgb(0xE8, 0xEE, 0xF2))
            val all = points.filterNotNull() + listOf(here)
            // When only the saved position is valid there is nothing to relate it to, so only the
            // background is drawn.
            if (all.size == 1) return
            val minX = all.minOf { it[0] }; val maxX = all.maxOf { it[0] }
            val minY = all.minOf { it[1] }; val maxY = all.maxOf { it[1] }
            val pad = width * 0.1f
            // Both axes share the larger span, which keeps the map's proportions. The 1e-4 floor
            // avoids dividing by zero when all points coincide.
            val span = maxOf(maxX - minX, maxY - minY, 1e-4)
            // Example: width 1080 gives pad 108. With minX 116.30 and span 0.10, a longitude of
            // 116.35 lands at 108 + 0.5 × 864 = 540.
            fun x(p: DoubleArray) = pad + ((p[0] - minX) / span * (width - 2 * pad)).toFloat()
            // Subtracting from height puts larger latitudes higher on screen.
            fun y(p: DoubleArray) = height - pad - ((p[1] - minY) / span * (height - 2 * pad)).toFloat()
            paint.color = Color.rgb(0x2F, 0x80, 0xED)
            canvas.drawCircle(x(here), y(here), 8f, paint)
            stations.forEachIndexed { i, s ->
                val p = points[i] ?: return@forEachIndexed
                paint.color = AqiUtils.getLevelColor(s.aqi)
                // Index 0 (the selected station) gets a 16 px dot; the others get 10 px.
                canvas.drawCircle(x(p), y(p), if (i == 0) 16f else 10f, paint)
                paint.color = Color.DKGRAY
                canvas.drawText("${s.stationName} ${s.aqi}", x(p) + 14f, y(p) - 8f, paint)
            }
        }
    }
}
