/*
 * Hosts the home weather page: a swipe-refresh wrapper around a RecyclerView whose rows are items
 * built in init and filled per region. updateRegion adds or removes the AQI item by FeatureFlags,
 * copies WeatherRepository data into each item by type or shows the error panel, sorts by item
 * type and passes the list to the adapter. refreshIfExpired and startRefresh drive the refresh
 * header from a per-region last-update time in loadConfig.
 */
package com.quarivik.warmweather.core

import android.content.Context
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.oh.app.R
import com.oh.app.databinding.BeautyLayoutHomePageViewBinding
import com.oh.app.main.home.view.CustomSwipeRefreshLayout
import com.oh.app.repositories.region.Region

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager

class HomePageView(context: Context) : ConstraintLayout(context) {
    /**
     * The same list object goes to Adapter in init and to updateItems later; updateRegion adds,
     * removes and sorts it in place.
     */
    private val items: ArrayList<BaseItem> = ArrayList()
    /**
     * Holds one last-update time per region under "<region id>_LAST_UPDATE_TIME"; the retry button
     * writes 0 there.
     */
    private val loadConfig = KeyValueStore.getInstance("weather_load_config")
    var binding: BeautyLayoutHomePageViewBinding = BeautyLayoutHomePageViewBinding.inflate(LayoutInflater.from(context), this, true)
    private var adapter: Adapter<BaseItem>
    private var layoutManager: SmoothScrollLinearLayoutManager
    var region: Region? = null

    var headerStateListener: CustomSwipeRefreshLayout.HeaderStateListener? = null

    var newsPositionListener: NewsPositionListener? = null

    var recyclerScrollY = 0

    var homeScrollListener: IntResultCallback? = null

    /**
     * updateRegion re-sorts these by item type, so after its first call the display order follows
     * the types, not this insertion order.
     */
    init {
        binding.swipeRefreshLayout.headerStateListener = HeaderStateForwarder(this)
        items.add(RealtimeWeatherItem(context))
        items.add(HourlyForecastItem())
        items.add(LifeIndexItem(context))
        items.add(Days15ForecastItem())
        items.add(Days40ForecastItem(context))
        items.add(NewsItem(context))
        items.add(BannerItem(context))
        items.add(HourlyTrendItem(context))
        items.add(ConstellationItem(context))
        items.add(EmptyItem(context))
        items.add(AqiSimpleItem(context, "home").let {
            it.showIcon = false
            it.showDivider = true
            it.spanCount = 2
            it.colorRes = R.color.white_color
            it
        })
        items.add(AqiSimpleItem(context, "home").let {
            it.showIcon = false
            it.showDivider = true
            it.spanCount = 5
            it.colorRes = R.color.white_color
            it
        })

        adapter = Adapter(items)
        layoutManager = SmoothScrollLinearLayoutManager(context)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = adapter

        binding.recyclerView.setHasFixedSize(true)
        NewsFeedManager.getInstance().attach(binding.recyclerView)
        binding.recyclerView.setNewsPositionListener(NewsPositionForwarder(this))
        binding.recyclerView.addOnScrollListener(HomeScrollForwarder(this))
    }

    /**
     * The key uses region?.id, so before a region is set it is "null_LAST_UPDATE_TIME"; a missing
     * key reads as 0 and always counts as expired.
     */
    fun refreshIfExpired() {
        val key = "${region?.id}_LAST_UPDATE_TIME"
        val lastUpdateTime = loadConfig.getLong(key, 0L)
        // Pull to refresh only when the data is older than ten minutes
        if (System.currentTimeMillis() - lastUpdateTime > 10 * DateUtils.MINUTE_IN_MILLIS) {
            val swipeRefreshLayout = binding.swipeRefreshLayout
            // Example: a last update of 0 gives a gap far above 600000 ms, so the settle runnable
            // is posted, but only if refresh is enabled and none is running; otherwise nothing
            // happens.
            if (swipeRefreshLayout.refreshEnabled && !swipeRefreshLayout.isRefreshing) {
                swipeRefreshLayout.post(SwipeSettleRunnable(swipeRefreshLayout))
            }
        } else {
            startRefresh()
        }
    }

    /**
     * Snaps an in-progress refresh back to defaultOffset, reports completion with true to the
     * header listener, posts a reset 500 ms later and re-enables pulling.
     */
    fun startRefresh() {
        val swipeRefreshLayout = binding.swipeRefreshLayout
        if (swipeRefreshLayout.isRefreshing) {
            swipeRefreshLayout.currentOffset = swipeRefreshLayout.defaultOffset
        }
        swipeRefreshLayout.headerStateListener?.onRefreshComplete(swipeRefreshLayout.headerView, true)
        swipeRefreshLayout.postDelayed(SwipeRefreshResetRunnable(swipeRefreshLayout), 500L)
        binding.swipeRefreshLayout.setRefreshEnable(true)
    }

    /**
     * An existing AqiItem blocks a second add, so at most one is added here, and it is removed
     * again when the flag is off.
     */
    fun updateRegion(region: Region) {
        this.region = region
        if (FeatureFlags.aqiEnabled) {
            if (!items.any { it is AqiItem }) {
                val aqiItem = AqiItem(context, "home")
                aqiItem.spanCount = 7
                aqiItem.backgroundColor = ContextCompat.getColor(context, R.color.black_40_transparent)
                items.add(aqiItem)
            }
        } else {
            val aqiItem = items.firstOrNull { it is AqiItem }
            if (aqiItem != null) {
                items.remove(aqiItem)
            }
        }

        val weatherData = WeatherRepository.getWeatherData(region.id)
        // With no cached data the list is hidden and the error panel shown; items keep whatever
        // data they held before.
        if (weatherData == null) {
            binding.llError.visibility = View.VISIBLE
            binding.tvCheckNetwork.visibility = View.VISIBLE
            binding.recyclerView.visibility = View.GONE
            binding.btnRetry.setOnClickListener {
                val key = "${region.id}_LAST_UPDATE_TIME"
                // Zero forces the expired branch in refreshIfExpired.
                loadConfig.putLong(key, 0L)
                refreshIfExpired()
            }
            binding.tvCheckNetwork.setOnClickListener {
                LocationHelper.openWifiSettings(context)
            }
        } else {
            binding.llError.visibility = View.GONE
            binding.tvCheckNetwork.visibility = View.GONE
            binding.recyclerView.visibility = View.VISIBLE
            // Branches are tried in order, so an item matching several types gets only the first
            // matching update; other items are left untouched.
            items.forEach {
                if (it is RealtimeWeatherItem) {
                    it.region = region
                    it.data = weatherData
                } else if (it is HourlyForecastItem) {
                    val sunItem = ListJoiner.buildSunItem(weatherData.sun)
                    val hours24Forecast = weatherData.weather24Hours
                    val hours24AqiList = weatherData.airQuality.hourly
                    it.forecasts.clear()
                    it.forecasts.addAll(hours24Forecast)
                    it.aqis.clear()
                    it.aqis.addAll(hours24AqiList)
                    it.sunItem = sunItem
                } else if (it is Days15ForecastItem) {
                    val days15Forecast = weatherData.days15Forecast
                    it.forecasts.clear()
                    it.forecasts.addAll(days15Forecast)
                } else if (it is Days40ForecastItem) {
                    val days40Forecast = weatherData.weather40Days
                    it.region = region
                    it.dailyItems.clear()
                    it.dailyItems.addAll(days40Forecast)
                } else if (it is HourlyTrendItem) {
                    val trends = weatherData.weather24Hours
                    it.trendItems.clear()
                    it.trendItems.addAll(trends)
                    // A bound holder gets the trends directly; with none, only the list copy
                    // changes.
                    it.holder?.update(trends)
                } else if (it is AqiDataItem) {
                    // The page's own air quality (an AQI row without it would show the current region's).
                    it.aqiData = weatherData.airQuality.realtime
                }
            }
        }
        if (items.size > 1) {
            // Non-AdapterItem entries sort as type 0; sortWith is stable, so equal types keep
            // their current relative order.
            items.sortWith(compareBy<BaseItem> { if (it is AdapterItem) it.getItemType() else 0 })
        }
        // Runs in both the data and the error case, so the AQI change and the sort reach the
        // adapter even while the list is hidden.
        adapter.updateItems(items)
    }

    /**
     * Releases each DestroyableItem; the items stay in the list.
     */
    fun destroy() {
        items.forEach {
            if (it is DestroyableItem) {
                it.release()
            }
        }
    }

    /**
     * Returns -1 when there is no RealtimeWeatherItem, it has no holder yet, or the holder has no
     * binding; otherwise the layout's top relative to its parent.
     */
    fun getDays2LayoutTop(): Int {
        val realtimeWeatherItem = items.firstOrNull { it is RealtimeWeatherItem } ?: return -1
        var top = -1
        val holder = (realtimeWeatherItem as RealtimeWeatherItem).lastHolder
        if (holder != null) {
            val headerBinding = holder.binding
            if (headerBinding != null) {
                top = headerBinding.days2ForecastLayout.top
            }
        }
        return top
    }

    fun getTemperatureTop(): Int {
        val realtimeWeatherItem = items.firstOrNull { it is RealtimeWeatherItem } ?: return -1
        var top = -1
        val holder = (realtimeWeatherItem as RealtimeWeatherItem).lastHolder
        if (holder != null) {
            val headerBinding = holder.binding
            if (headerBinding != null) {
                top = headerBinding.tvTemperature.top
            }
        }
        return top
    }

}
