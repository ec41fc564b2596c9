package com.quarivik.warmweather.core

import android.content.Intent
import android.view.View
import com.oh.app.main.aqi.detail.AqiStationMapActivity

/**
 * Listener to open the AQI station map screen.
 * Allows for the AQI station map screen to be opened.
 */
internal class StationMapClickListener(private val owner: CityRankItem) : View.OnClickListener {

    override fun onClick(v: View?) {
        val context = owner.context
        val aqiStationMapIntent = Intent(owner.context, AqiStationMapActivity::class.java)
        aqiStationMapIntent.putExtra("EXTRA_AQI_STATION_DATA", owner.stationData)
        context.startActivity(aqiStationMapIntent)
    }
}
