/*
 * Lists the driving-restriction days passed in the intent. Each day gets a bold date-and-region
 * line, a plates line, and any non-empty detail texts in smaller type.
 */
package com.oh.app.modules.carLimit

import android.os.Bundle
import com.oh.app.view.addText
import com.oh.app.view.simplePage
import com.quarivik.warmweather.core.BaseActivity
import com.quarivik.warmweather.core.CarLimitData
import java.text.SimpleDateFormat
import java.util.Locale

/** Every driving-restriction day passed under WEATHER_DATA. */
class CarLimitDetailActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val page = simplePage("限行详情")
        @Suppress("UNCHECKED_CAST")
        val days = intent.getSerializableExtra("WEATHER_DATA") as? ArrayList<CarLimitData> ?: return
        val format = SimpleDateFormat("M月d日 EEEE", Locale.CHINA)
        for (day in days) {
            page.addText("${format.format(day.date)}  ${day.region}", 17f, true)
            // No plates reads 不限行; otherwise the plates are joined with "/", for example "限行尾号
            // 1/6".
            page.addText(if (day.plates.isEmpty()) "不限行" else "限行尾号 ${day.plates.joinToString("/")}")
            // Empty detail strings are skipped, so no blank lines appear.
            listOf(day.typeDesc, day.penalty, day.remarks).filter { it.isNotEmpty() }.forEach { page.addText(it, 13f) }
        }
    }
}
