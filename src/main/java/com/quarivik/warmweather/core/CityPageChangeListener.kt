/*
 * Keeps the home screen in step with the city ViewPager. When a page is selected, it shows that
 * region's name. If a current region is found, it makes that region current, ends the refresh
 * indicator, re-enables this page's pull-to-refresh, reloads the page if its data expired and
 * stops speech. It then always updates the background, top area and title tint. Scroll callbacks
 * do nothing.
 */
package com.quarivik.warmweather.core

import androidx.viewpager.widget.ViewPager

class CityPageChangeListener(
    val homeController: HomeController,
    val swipeRefreshListener: HomeController.SwipeRefreshListener,
) : ViewPager.OnPageChangeListener {
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageSelected(position: Int) {
        // Indexes RegionHolder's list by page position, so the pages must follow that list's
        // order; a position outside the list throws.
        homeController.binding.tvCurrentCity.text = RegionHolder.getRegionList()[position].name
        // The region steps run only when getCurrentRegion returns non-null; the three UI updates
        // below run in either case.
        homeController.getCurrentRegion()?.run {
            RegionHolder.setCurrentRegion(this)
            swipeRefreshListener.onRefreshComplete(homeController.binding.root, true)
            val holder = homeController.homePageAdapter.viewMap.get(position)
            // A refresh started from another page fetched that page's region: release this page so its own stale data loads.
            holder?.binding?.swipeRefreshLayout?.run { isRefreshing = false; setRefreshEnable(true) }
            holder?.refreshIfExpired()
            SpeechManager.stop()
        }
        homeController.updateWeatherBackground()
        homeController.updateTopAreaVisibility()
        homeController.updateTitleBarTint()
    }
}
