package com.oh.app.modules.constellation

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import com.oh.app.R
import com.oh.app.view.addText
import com.oh.app.view.simplePage
import com.quarivik.warmweather.core.BaseActivity
import com.quarivik.warmweather.core.SelectedDate
import com.quarivik.warmweather.core.SelectedDateHolder
import java.util.Calendar
import java.util.Random

/** Today's fortune of the sign passed under [EXTRA_KEY] (today's sign without it). */
class ConstellationDetailActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val calendar = Calendar.getInstance()
        val sign = intent.getSerializableExtra(EXTRA_KEY) as? SelectedDate ?: SelectedDateHolder.of(calendar)
        val page = simplePage(sign.title)
        val size = (96 * resources.displayMetrics.density).toInt()
        page.addView(ImageView(this).apply { setImageResource(sign.imageRes) }, LinearLayout.LayoutParams(size, size))
        page.addText("${sign.title}  ${sign.dateRange}", 18f, true)
        page.addText("今日运势")
        page.addView(ConstellationRatingView(this, null).apply { setLevel(SelectedDateHolder.ratingLevel(calendar, sign)) },
            LinearLayout.LayoutParams(size * 2, size / 3))
        page.addText("幸运星座：${SelectedDateHolder.luckyConstellation(calendar, sign)}")
        // Same seed as the home card, so both show the same lucky number and colour for the day.
        val seed = calendar.get(Calendar.DAY_OF_YEAR).toLong() + sign.ordinal
        page.addText("幸运数字：${Random(seed).nextInt(21)}")
        val colors = resources.getStringArray(R.array.lucky_colors)
        page.addText("幸运颜色：${colors[Random(seed).nextInt(colors.size)]}")
    }

    companion object {
        const val EXTRA_KEY = "EXTRA_KEY"
    }
}
