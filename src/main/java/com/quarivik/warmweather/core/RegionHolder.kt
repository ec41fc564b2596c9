package com.quarivik.warmweather.core

import android.content.Intent
import com.oh.app.repositories.region.Region

/**
 * Saved regions with one current and one location region, persisted in the "region_holder" store.
 * Every change broadcasts [ACTION_REGION_CHANGED]. The city list comes from assets/cities.csv.
 */
object RegionHolder {
    const val ACTION_REGION_CHANGED = "app.weather.repository.ACTION_REGION_CHANGED"

    private val regions = ArrayList<Region>()
    private var currentId: String? = null
    private var locationId: String? = null
    private val store by lazy { KeyValueStore.getInstance("region_holder") }

    /** All cities shipped with the app; lines "code,adCode,lat,lon,name,fullName". */
    val cities: List<Region> by lazy {
        AppContextHolder.appContext.assets.open("cities.csv").bufferedReader().readLines()
            .filter { it.isNotBlank() && !it.startsWith("#") }
            .map { val f = it.split(",", limit = 6); Region(f[0], f[1], f[4], f[5], f[2].toDouble(), f[3].toDouble()) }
    }

    @Synchronized
    fun init() {
        regions.clear()
        store.getString("REGIONS", null)?.split(",")?.mapNotNullTo(regions) { findById(it) }
        currentId = store.getString("CURRENT", null)
        locationId = store.getString("LOCATION", null)
        store.getString("LOCATION_NAME", null)?.let { name -> regions.find { it.id == locationId }?.displayName = name }
    }

    fun findById(id: String): Region? = cities.find { it.id == id }?.copy()

    /** Exact adCode first, then its city (xxxx00) and its province (xx0000). */
    fun findByAdCode(adCode: String): Region? = listOf(adCode, adCode.take(4) + "00", adCode.take(2) + "0000")
        .firstNotNullOfOrNull { code -> cities.find { it.adCode == code } }?.copy()

    @Synchronized fun getRegionList(): List<Region> = ArrayList(regions)

    @Synchronized
    fun getCurrentRegion(): Region? = regions.find { it.id == currentId } ?: regions.firstOrNull()

    @Synchronized fun getLocationRegion(): Region? = regions.find { it.id == locationId }

    /** The region the notification toggle shows: the location region, else the first saved one. */
    fun getToggleRegion(): Region? = getLocationRegion() ?: getRegionList().firstOrNull()

    @Synchronized
    fun addRegion(region: Region) {
        if (regions.none { it.id == region.id }) regions.add(region)
        changed()
    }

    @Synchronized
    fun removeRegion(region: Region) {
        regions.removeAll { it.id == region.id }
        if (locationId == region.id) locationId = null
        if (currentId == region.id) currentId = regions.firstOrNull()?.id
        changed()
    }

    @Synchronized
    fun setCurrentRegion(region: Region) {
        if (regions.none { it.id == region.id }) regions.add(region)
        currentId = region.id
        changed()
    }

    /** Replaces the previous location region in place (or puts it first); it stays current if it was. */
    @Synchronized
    fun setLocationRegion(region: Region) {
        var index = regions.indexOfFirst { it.id == locationId }
        if (index < 0) index = 0
        regions.removeAll { it.id == locationId || it.id == region.id }
        regions.add(index.coerceAtMost(regions.size), region)
        if (currentId == null || currentId == locationId) currentId = region.id
        locationId = region.id
        store.put("LOCATION_NAME", region.displayName)
        changed()
    }

    private fun changed() {
        store.put("REGIONS", regions.joinToString(",") { it.id })
        store.put("CURRENT", currentId ?: "")
        store.put("LOCATION", locationId ?: "")
        AppContextHolder.appContext.sendBroadcast(Intent(ACTION_REGION_CHANGED))
    }
}
