/*
 * Copies each selected page into homeView.currentPosition and logs the slide direction compared
 * with the previously selected page.
 */
package com.quarivik.warmweather.core

import androidx.viewpager.widget.ViewPager
import com.oh.app.modules.clean.center.HomeMainView

class HomePagerChangeListener(val homeView: HomeMainView) : ViewPager.OnPageChangeListener {
  private var lastPosition = 0
  override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
  }

  override fun onPageScrollStateChanged(state: Int) {
  }

  override fun onPageSelected(position: Int) {
    homeView.currentPosition = position
    // Logged only with two or more pages; e.g. 1 to 2 logs rightslide, 2 to 0 logs leftslide, and
    // the same page logs nothing.
    if (homeView.pageList.size >= 2) {
      if (position > lastPosition) {
        AnalyticsReporter.logEvent("mainpage_ad_slided", "type", "rightslide")
      } else if (position < lastPosition) {
        AnalyticsReporter.logEvent("mainpage_ad_slided", "type", "leftslide")
      }
    }
    // Updated even when nothing was logged.
    lastPosition = position
  }
}
