package com.oh.app.modules.days40

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.R
import com.oh.app.repositories.region.Region
import com.oh.app.view.bindTitleBar
import com.quarivik.warmweather.core.Adapter
import com.quarivik.warmweather.core.BaseActivity
import com.quarivik.warmweather.core.BaseItem
import com.quarivik.warmweather.core.Day40Item
import com.quarivik.warmweather.core.Days40CalendarDelegate
import com.quarivik.warmweather.core.ExpressAdItem
import com.quarivik.warmweather.core.NewWeatherType
import com.quarivik.warmweather.core.TemperatureTrendAdapter

/** 40-day detail of a region: month calendar pages, an express ad row and the temperature trend. */
class Days40DetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_days40_detail)
        val region = intent.getSerializableExtra(EXTRA_REGION) as? Region
        @Suppress("UNCHECKED_CAST")
        val days = intent.getSerializableExtra(EXTRA_DAYS40_DATA) as? ArrayList<Day40Item> ?: ArrayList()
        bindTitleBar("${region?.name ?: ""} 40日天气")
        val items = ArrayList<BaseItem>()
        items.add(Days40CalendarDelegate().apply { this.items.addAll(days) })
        items.add(ExpressAdItem(this))
        items.add(TemperatureTrendAdapter(this).apply {
            this.items.addAll(days)
            detailCount = days.size
        })
        findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(this@Days40DetailActivity)
            adapter = Adapter(items)
        }
    }

    companion object {
        const val EXTRA_REGION = "EXTRA_REGION"
        const val EXTRA_DAYS40_DATA = "EXTRA_DAYS40_DATA"

        /** Weather kinds counted as rainy days. */
        @JvmField
        val rainyWeatherTypes = setOf(
            NewWeatherType.SHOWER, NewWeatherType.THUNDERSTORM, NewWeatherType.SLEET, NewWeatherType.LIGHT_RAIN,
            NewWeatherType.MODERATE_RAIN, NewWeatherType.HEAVY_RAIN, NewWeatherType.STORM_RAIN
        )
    }
}
