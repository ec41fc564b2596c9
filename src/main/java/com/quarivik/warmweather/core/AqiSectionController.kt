/*
 * Drives an air-quality screen. init builds a RecyclerView of section items once, then refreshData
 * fills every section from the current region's weather data, re-sorts the list and hands it to
 * the adapter. refreshData runs at the end of init and again for every matching broadcast, so it
 * must tolerate repeats: lists inside items are cleared before they are refilled, and the
 * city-rank and AQI items are added or removed to match the data. The toolbar and the back-home
 * control switch visibility depending on whether the news feed is at the top.
 */
package com.quarivik.warmweather.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.format.DateUtils
import android.view.View
import com.oh.app.R
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Implements NewsPositionListener so the RecyclerView can report news position changes to this
 * controller through onNewsPositionChanged.
 */
class AqiSectionController(val activity: BaseActivity, val binding: AqiFeedBinding) : NewsPositionListener {

    /**
     * Every broadcast matching the filter built in init triggers a full refreshData; the intent's
     * extras and action are not read.
     */
    val dataChangeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            refreshData()
        }
    }
    /**
     * Declared lateinit but assigned early in init, before the RecyclerView or refreshData can use
     * it.
     */
    lateinit var adapter: Adapter<BaseItem>
    /**
     * The same list instance is given to the Adapter, mutated in place by init and refreshData,
     * and passed again to updateItems.
     */
    val items = ArrayList<BaseItem>()
    /**
     * Reset to 0 by scrollToTop; this controller is also handed to AqiScrollListener.
     */
    var scrollPosition = 0

    init {
        // Top padding equal to the status bar height keeps the content below the status bar.
        binding.statusBar.setPadding(0, StatusBarInfo.statusBarHeight, 0, 0)

        adapter = Adapter(items)

        binding.recyclerView.layoutManager = SmoothScrollLinearLayoutManager(activity)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.setHasFixedSize(true)
        binding.recyclerView.setNewsPositionListener(this)

        run {
            val newsRecyclerView = binding.recyclerView

            NewsFeedManager.getInstance().attach(newsRecyclerView)
        }

        // Initial sections in insertion order; refreshData later sorts by item type, and because
        // the sort is stable this order only decides ties.
        items.add(AqiRealtimeItem(activity))
        items.add(AqiLevelItem(activity))
        items.add(AqiRegionOrderAdapter(activity))
        items.add(LifeIndexItem(activity))
        items.add(HourlyAqiItem(activity))
        items.add(DailyAqiItem(activity))
        val aqi1Simple = AqiSimpleItem(activity, "aqi1")
        aqi1Simple.weight = 3
        aqi1Simple.colorRes = R.color.white_color
        items.add(aqi1Simple)
        val aqi2Simple = AqiSimpleItem(activity, "aqi2")
        aqi2Simple.weight = 6
        aqi2Simple.colorRes = R.color.white_color
        items.add(aqi2Simple)
        // Back-home clicks and scrolling are handled by listener objects that receive this
        // controller.
        binding.backHomeLayout.setOnClickListener(BackHomeClickListener(this))
        binding.recyclerView.addOnScrollListener(AqiScrollListener(this))
        // Both the data-changed and the region-changed action lead to the same full refresh.
        val intentFilter = IntentFilter().apply {
            addAction("weather.repository.ACTION_DATA_CHANGED")
            addAction("app.weather.repository.ACTION_REGION_CHANGED")
        }
        activity.registerReceiver(dataChangeReceiver, intentFilter)
        // Fills the sections right away instead of waiting for the first broadcast.
        refreshData()
    }

    /**
     * Shows the back-home control and hides the toolbar without checking isNewsOnTop, unlike
     * updateToolbarVisibility.
     */
    override fun onNewsPositionChanged() {
        binding.toolbarContainer.visibility = View.INVISIBLE
        binding.backHomeLayout.visibility = View.VISIBLE
    }

    fun scrollToTop() {
        binding.recyclerView.scrollToPosition(0)
        scrollPosition = 0
        // Posted so the check runs after the scroll has been applied, and isNewsOnTop sees
        // the new position.
        binding.recyclerView.post { updateToolbarVisibility() }
    }

    /**
     * Rebuilds all sections from the repositories. Toolbar visibility is updated first so that it
     * still happens when there is no current region or no weather data; in those cases the method
     * returns early, and the items and adapter stay as they were.
     */
    fun refreshData() {
        updateToolbarVisibility()

        val region = RegionHolder.getCurrentRegion() ?: return
        val weatherData = WeatherRepository.getWeatherData(region.id) ?: return
        val airQuality = weatherData.airQuality
        val aqi = airQuality.realtime.aqi
        val updateTime = WeatherRepository.getUpdateTime(region.id)

        // CityRankItem is added at most once, and removed when the city list is later empty.
        if (airQuality.stations.isNotEmpty()) {
            // find returns the first match or null, so a new item is added only when none is
            // present; because it is added before the forEach below, it is filled on this same
            // pass.
            items.find { it is CityRankItem }.also {
                if (it == null) {
                    items.add(CityRankItem(activity))
                }
            }
        } else {
            items.find { it is CityRankItem }?.also { items.remove(it) }
        }

        // The AqiItem follows the feature flag the same way; its priority and color are set only
        // at the moment it is created.
        if (FeatureFlags.aqiEnabled) {
            items.find { it is AqiItem }.also {
                if (it == null) {
                    val item = AqiItem(activity, "aqi")
                    item.priority = 9
                    item.color = AqiUtils.getLevelColor(aqi)
                    items.add(item)
                }
            }
        } else {
            items.find { it is AqiItem }?.also { items.remove(it) }
        }

        binding.headerTitleLabel.text = region.name
        // The header background follows the realtime AQI level on every refresh.
        binding.headerLayout.setBackgroundColor(AqiUtils.getLevelColor(aqi))

        // Each item gets only the slice of data its type needs; an item matching no branch keeps
        // its current state.
        items.forEach { item ->
            when (item) {
                is AqiRealtimeItem -> {
                    item.aqi = aqi
                    // Formats the update timestamp as 24-hour HH:mm in the default time zone; any
                    // exception yields an empty string.
                    item.updateTime = try {
                        SimpleDateFormat("HH:mm", Locale.ENGLISH).format(Date(updateTime))
                    } catch (e: Throwable) {
                        ""
                    }
                }
                is AqiDataItem -> item.aqiData = airQuality.realtime
                is AqiRegionOrderAdapter -> {
                    item.selectedRegionId = region.id
                    // Cleared before refilling so repeated refreshes do not append the rank list
                    // again.
                    item.aqiList.clear()
                    item.aqiList.addAll(airQuality.rank)
                }
                is LifeIndexItem -> {
                    val indexList = weatherData.lifeIndexes
                    item.items.clear()
                    // Only these four index types are shown, in this order; a type missing from
                    // the data is skipped, and only the first entry of each type is used.
                    val types = arrayOf(
                        LifeIndexType.SPORT,
                        LifeIndexType.MORNING_SPORT,
                        LifeIndexType.ALLERGY,
                        LifeIndexType.FLU,
                    )
                    for (type in types) {
                        indexList.find { it.type == type }?.also {
                            item.items.add(LifeIndexViewItem(item.context, it))
                        }
                    }
                }
                is HourlyAqiItem -> {
                    val hourlyList = airQuality.hourly
                    item.items.clear()
                    // Entries are taken in the order received, and the loop stops once 24 have
                    // been added.
                    for (hourData in hourlyList) {
                        val aqiValue = hourData.aqi
                        val date = hourData.date
                        val calendar = Calendar.getInstance()
                        calendar.time = date
                        val hour = calendar.get(Calendar.HOUR_OF_DAY)
                        val now = Calendar.getInstance()
                        now.time = Date()
                        // The hour of day and the day are compared, so only the entry of the
                        // current hour today gets the "current" label.
                        val tip = if (hour == now.get(Calendar.HOUR_OF_DAY) && calendar.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
                            AppContextHolder.appContext.getString(R.string.aqi_current_hours)
                        } else {
                            AppContextHolder.appContext.getString(R.string.aqi_hours_desc, hour)
                        }
                        val aqiLevel = AqiUtils.getAqiLevel(aqiValue)
                        item.items.add(AqiForecastItem(tip, aqiValue, aqiLevel))

                        if (item.items.size >= 24) {
                            break
                        }
                    }
                }
                is DailyAqiItem -> {
                    item.items.clear()
                    val dateFormat = SimpleDateFormat("MM/dd", Locale.ENGLISH)
                    val dailyList = airQuality.daily
                    // aqiList holds a 0 before and after the daily values, so the day at index i
                    // reads its previous, own and next value as aqiList[i], [i+1] and [i+2].
                    // Example: values 50, 60, 70 give [0, 50, 60, 70, 0], and the first day gets
                    // (0, 50, 60).
                    val aqiList = ArrayList<Int>()
                    aqiList.add(0)
                    for (dayData in dailyList) {
                        val aqiValue = dayData.aqi
                        val date = dayData.date
                        val calendar = Calendar.getInstance()
                        calendar.time = date
                        val weekDay = calendar.get(Calendar.DAY_OF_WEEK)
                        // Adding the zone and DST offsets before dividing by one day turns the
                        // instant into a local day number, so two times on the same local date
                        // give the same number.
                        val day = ((calendar.timeInMillis + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / DateUtils.DAY_IN_MILLIS).toInt()
                        val now = Calendar.getInstance()
                        now.time = Date()
                        val today = ((now.timeInMillis + now.get(Calendar.ZONE_OFFSET) + now.get(Calendar.DST_OFFSET)) / DateUtils.DAY_IN_MILLIS).toInt()
                        // Relative labels take precedence; other days fall back to a weekday
                        // label, with Calendar.DAY_OF_WEEK 1 meaning Sunday.
                        val dayLabel = when {
                            // Local days since the epoch are compared, so Dec 31 and Jan 1 also
                            // differ by 1 across a year end.
                            day == today -> "今天"
                            day - today == -1 -> "昨天"
                            day - today == 1 -> "明天"
                            day - today == 2 -> "后天"
                            weekDay == 1 -> "周日"
                            weekDay == 2 -> "周一"
                            weekDay == 3 -> "周二"
                            weekDay == 4 -> "周三"
                            weekDay == 5 -> "周四"
                            weekDay == 6 -> "周五"
                            weekDay == 7 -> "周六"
                            else -> ""
                        }
                        val aqiLevel = AqiUtils.getAqiLevel(aqiValue)
                        // A value that is not a number counts as 0
                        val aqiNumber = try {
                            dayData.aqi.toInt()
                        } catch (e: Throwable) {
                            0
                        }
                        aqiList.add(aqiNumber)
                        val monthDate = dateFormat.format(dayData.date)
                        item.items.add(
                            DailyAqiViewItem(
                                dayLabel,
                                monthDate,
                                aqiValue,
                                aqiLevel
                            )
                        )
                        // At most 5 days are shown, so aqiList then holds at most 5 values plus
                        // the two padding zeros.
                        if (item.items.size >= 5) {
                            break
                        }
                    }
                    aqiList.add(0)
                    // Zeros are left out of the range, which covers the padding and any unparsable
                    // value. If every value is 0, minAqi stays Integer.MAX_VALUE and maxAqi stays
                    // 0.
                    var minAqi = Integer.MAX_VALUE
                    var maxAqi = 0
                    aqiList.forEach { aqi ->
                        if (aqi != 0) {
                            if (aqi > maxAqi) {
                                maxAqi = aqi
                            }
                            if (aqi < minAqi) {
                                minAqi = aqi
                            }
                        }
                    }
                    // The loop does not stop at the first match, so the last day carrying the
                    // today label wins; -1 means no day got that label.
                    var todayIndex = -1
                    for (index in item.items.indices) {
                        if (item.items[index].dayLabel == "今天") {
                            todayIndex = index
                        }
                    }
                    // The two boolean arguments are true, true for days before today; true, false
                    // for today itself; and false, false for later days or when no day is labelled
                    // today.
                    item.items.forEachIndexed { index, dailyAqiViewItem ->
                        val color = AqiUtils.getLegendColor(dailyAqiViewItem.level)
                        if (todayIndex != -1) {
                            if (index < todayIndex) {
                                dailyAqiViewItem.bind(
                                    maxAqi,
                                    minAqi,
                                    aqiList[index],
                                    aqiList[index + 1],
                                    aqiList[index + 2],
                                    true,
                                    true,
                                    color
                                )
                            } else if (index == todayIndex) {
                                dailyAqiViewItem.bind(
                                    maxAqi,
                                    minAqi,
                                    aqiList[index],
                                    aqiList[index + 1],
                                    aqiList[index + 2],
                                    true,
                                    false,
                                    color
                                )
                            } else {
                                dailyAqiViewItem.bind(
                                    maxAqi,
                                    minAqi,
                                    aqiList[index],
                                    aqiList[index + 1],
                                    aqiList[index + 2],
                                    false,
                                    false,
                                    color
                                )
                            }
                        } else {
                            dailyAqiViewItem.bind(
                                maxAqi,
                                minAqi,
                                aqiList[index],
                                aqiList[index + 1],
                                aqiList[index + 2],
                                false,
                                false,
                                color
                            )
                        }
                    }
                }
                is CityRankItem -> {
                    // toMutableList copies the list but not the station objects, so each distance
                    // is written into the same objects that airQuality.stations holds.
                    val cityRankList = airQuality.stations.toMutableList()
                    if (cityRankList.isNotEmpty()) {
                        cityRankList.forEach {
                            val latitude = it.latitude.toDouble()
                            val longitude = it.longitude.toDouble()
                            // Haversine distance in km, 0 when the current location is out of range
                            var distance = 0.0
                            val currentLatitude = LocationHelper.getSavedLatitude()
                            if (currentLatitude >= -90.0 && currentLatitude <= 90.0) {
                                val currentLongitude = LocationHelper.getSavedLongitude()
                                if (currentLongitude >= -180.0 && currentLongitude <= 180.0) {
                                    val latA = Math.toRadians(latitude)
                                    val latB = Math.toRadians(LocationHelper.getSavedLatitude())
                                    val lonA = Math.toRadians(longitude)
                                    val lonB = Math.toRadians(LocationHelper.getSavedLongitude())
                                    distance = 2 * asin(
                                        sqrt(
                                            sin((latA - latB) / 2).pow(2.0) +
                                                    cos(latA) * cos(latB) * sin((lonA - lonB) / 2).pow(
                                                2.0
                                            )
                                        )
                                    ) * 6378.137
                                }
                            }
                            // Rounded half up to one decimal: 3.26 becomes 3.3, and a location out
                            // of range gives 0.0, which is later shown as 0.0km.
                            distance = BigDecimal(distance).setScale(1, BigDecimal.ROUND_HALF_UP)
                                .toDouble()
                            it.distance = distance.toString()
                        }
                        // Ordering comes from ItemComparator; a single station is left as it is.
                        if (cityRankList.size > 1) {
                            cityRankList.sortWith(ItemComparator())
                        }
                        // The name is taken from the comma-separated full name: with four parts
                        // the second is used, with three the first, otherwise an empty string.
                        // Example: a,b,c,d gives b.
                        item.cityName = RegionHolder.getCurrentRegion()
                            ?.let { region ->
                                region.fullName.split(",")
                                    .let { if (it.size == 4) it[1] else if (it.size == 3) it[0] else "" }
                            } ?: ""
                        item.items.clear()
                        item.aqiCities.clear()
                        // aqiCities is replaced by a new list, and the AqiMapSubItem list is built
                        // in the same order, so index 0 of both refers to the same station.
                        item.aqiCities = ArrayList(cityRankList)
                        cityRankList.forEach {
                            item.items.add(
                                AqiMapSubItem(
                                    it.stationName,
                                    it.distance + "km",
                                    it.aqi
                                )
                            )
                        }
                        // The list is non-empty here, so the first station after sorting is marked
                        // selected and passed to selectCity.
                        item.items[0].selected = true
                        item.selectCity(item.aqiCities[0])
                    }
                }
            }
        }
        // ItemPriorityComparator orders the sections by getItemType; the sort is stable, so items
        // of equal type keep their insertion order.
        if (items.size > 1) {
            items.sortWith(ItemPriorityComparator())
        }
        // The adapter receives the same list instance it was created with, after all changes are
        // made.
        adapter.updateItems(items)
    }

    /**
     * INVISIBLE keeps the toolbar's layout space, while GONE removes the back-home control's
     * space; in both branches the two views end up in opposite states.
     */
    fun updateToolbarVisibility() {
        if (binding.recyclerView.isNewsOnTop()) {
            binding.toolbarContainer.visibility = View.INVISIBLE
            binding.backHomeLayout.visibility = View.VISIBLE
        } else {
            binding.toolbarContainer.visibility = View.VISIBLE
            binding.backHomeLayout.visibility = View.GONE
        }
    }

    /**
     * Items that are not AdapterItem sort as type 0, so they come before items with a larger type.
     * Example: types 4 and 0 order the 0 first.
     */
    class ItemPriorityComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            return compareValues(
                if (o1 is AdapterItem) o1.getItemType() else 0,
                if (o2 is AdapterItem) o2.getItemType() else 0
            )
        }
    }
}
