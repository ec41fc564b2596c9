/*
 * Click listener that switches the controller's weather ViewPager to the page index given at
 * construction.
 */
package com.quarivik.warmweather.core

import android.view.View

class WeatherPageClickListener(val controller: WeatherHomeController, val pageIndex: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        this.controller.binding.vpWeather.setCurrentItem(this.pageIndex)
    }
}
