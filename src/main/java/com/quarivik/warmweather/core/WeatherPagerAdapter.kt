/*
 * Builds one HomePageView per entry of regionList: each page gets the three listeners and its
 * region, is added to the container, is recorded in viewMap and asks itself to refresh if expired.
 * Because getItemPosition always returns POSITION_NONE, every notifyDataSetChanged destroys and
 * recreates all pages, so regionList must be changed before that call.
 */
package com.quarivik.warmweather.core

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.oh.app.repositories.region.Region

/** One HomePageView per saved region. */
class WeatherPagerAdapter(
    val activity: BaseActivity,
    val swipeRefreshListener: HomeController.SwipeRefreshListener,
    val newsPositionListener: NewsPositionListener,
    val scrollListener: IntResultCallback,
) : PagerAdapter() {
    val regionList = ArrayList<Region>()
    val viewMap: MutableMap<Int, HomePageView> = HashMap()

    override fun getCount() = regionList.size

    override fun isViewFromObject(view: View, obj: Any) = view === obj

    // Pages are rebuilt whenever the region list changes.
    override fun getItemPosition(obj: Any) = POSITION_NONE

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = HomePageView(activity)
        page.headerStateListener = swipeRefreshListener
        page.newsPositionListener = newsPositionListener
        page.homeScrollListener = scrollListener
        page.updateRegion(regionList[position])
        container.addView(page)
        viewMap[position] = page
        page.refreshIfExpired()
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
        // The entry is dropped only if it still holds this page, so a newer page already stored at
        // the same position stays in the map.
        if (viewMap[position] === obj) viewMap.remove(position)
        (obj as HomePageView).destroy()
    }
}
