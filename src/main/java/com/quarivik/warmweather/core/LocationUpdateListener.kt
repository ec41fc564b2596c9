/*
 * Handles each location result while holding the LocationHelper lock, and acts only when built
 * with forceRefresh. An error code tells every live callback the lookup failed. A success whose ad
 * code matches a region stops the client, cancels the retry alarm, names the region, saves the
 * coordinates, tells every live callback, then detaches itself; an unmatched ad code changes
 * nothing, so the alarm keeps retrying.
 */
package com.quarivik.warmweather.core

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.oh.app.repositories.region.Region

class LocationUpdateListener(val forceRefresh: Boolean) : AMapLocationListener {
    override fun onLocationChanged(aMapLocation: AMapLocation) {
        synchronized(LocationHelper) {
            if (forceRefresh) {
                if (aMapLocation.getErrorCode() != 0) {
                    AnalyticsReporter.logEvent("location_failed", null)
                    for (entry in LocationHelper.listeners.entries) {
                        val callback: LocationHelper.LocationCallback? = entry.value.get()
                        if (callback != null) {
                            callback.onLocationFailed()
                        }
                    }
                } else {
                    val cityAdCode: String = aMapLocation.getAdCode()
                    val regionInfo: Region? = RegionHolder.findByAdCode(cityAdCode)
                    if (regionInfo != null) {
                        LocationHelper.locationClient.stopLocation()
                        LocationHelper.alarmManager.cancel(LocationHelper.alarmPendingIntent)
                        // With an empty POI name, displayName falls back to the region's name.
                        if (aMapLocation.getPoiName().length == 0) {
                            regionInfo.displayName = regionInfo.name
                        } else {
                            regionInfo.displayName = aMapLocation.getPoiName()
                        }
                        try {
                            val latVal: Double = aMapLocation.getLatitude()
                            // Stored as Float, so precision beyond about seven significant digits
                            // is lost on save.
                            LocationHelper.store.put("LAT", latVal.toFloat())
                            val longVal: Double = aMapLocation.getLongitude()
                            LocationHelper.store.put("LONG", longVal.toFloat())
                            AnalyticsReporter.logEvent("location_success", null)
                            for (entrySuccess in LocationHelper.listeners.entries) {
                                val callbackSuccess: LocationHelper.LocationCallback? = entrySuccess.value.get()
                                if (callbackSuccess != null) {
                                    val poiNameForCallback: String = aMapLocation.getPoiName()
                                    callbackSuccess.onLocationSuccess(regionInfo, poiNameForCallback)
                                }
                            }
                            // Removing the listener after success keeps later results from this
                            // client from reaching it.
                            LocationHelper.locationClient.setLocationListener(null)
                        } catch (exception: Exception) {
                            exception.printStackTrace()
                        }
                    }
                }
            }
        }
    }
}
