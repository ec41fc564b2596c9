/*
 * Shows a tip for today's driving-restriction entry taken from a CarLimitData list. setData picks
 * today's entry and hides the view when there is none. An entry with no plates gets the no-limit
 * style, and any other entry shows its plates. A tap opens CarLimitDetailActivity with the whole
 * list.
 */
package com.oh.app.main.home.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.quarivik.warmweather.core.CarLimitData
import com.quarivik.warmweather.core.LayoutCarLimitTipBinding
import com.oh.app.R
import com.oh.app.modules.carLimit.CarLimitDetailActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class CarLimitTipView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    val binding = LayoutCarLimitTipBinding.bind(LayoutInflater.from(this.context).inflate(R.layout.layout_car_limit_tip, this, false)).apply {
        addView(root)
    }

    fun setData(carLimitDataList : ArrayList<CarLimitData>) {
        // Both dates are formatted as yyyyMMdd in the default locale and time zone, so only the
        // calendar day is compared and the time of day is ignored. If several entries fall on
        // today, lastOrNull keeps the last one.
        val carLimitData = carLimitDataList.filter {
            val carLimitDate = it.date
            val currentDate = Calendar.getInstance().time
            val format = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
            format.format(carLimitDate) == format.format(currentDate)
        }.lastOrNull()
        // With no entry for today the whole view is hidden; an entry for today shows it
        // again.
        if (carLimitData == null) {
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        // An empty plate list means today has no restriction.
        if (carLimitData.plates.isEmpty()) {
            binding.root.setBackgroundResource(R.drawable.bg_car_limit_tip_no_limit)
            binding.tvNoLimit.visibility = View.VISIBLE
            binding.tvHasLimit.visibility = View.GONE
            binding.tvLimitPlates.visibility = View.GONE
        } else {
            binding.root.setBackgroundResource(R.drawable.bg_car_limit_tip_has_limit)
            binding.tvNoLimit.visibility = View.GONE
            binding.tvHasLimit.visibility = View.VISIBLE
            binding.tvLimitPlates.visibility = View.VISIBLE
            // Plates are joined with "/": for plates 1 and 6 the text reads "尾号 1/6".
            binding.tvLimitPlates.text = "尾号 ${carLimitData.plates.joinToString("/")}"
        }

        // Each call replaces the listener. The intent carries the full list under "WEATHER_DATA",
        // not just today's entry.
        binding.root.setOnClickListener {
            val intent = Intent(context, CarLimitDetailActivity::class.java)
            intent.putExtra("WEATHER_DATA", carLimitDataList)
            context.startActivity(intent)
        }
    }
}
