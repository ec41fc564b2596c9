package com.oh.app.repositories.region

import com.quarivik.warmweather.core.RegionHolder
import java.io.Serializable

/** A city or district. [id] is the weather API's region key; [fullName] is "district,city,province,country" from small to large. */
data class Region(
    val id: String,
    val adCode: String,
    val name: String,
    val fullName: String,
    val latitude: Double = 0.0,
    val longitude: Double = 0.0
) : Serializable {
    var displayName: String = name

    fun isCurrent(): Boolean = RegionHolder.getCurrentRegion()?.id == id
}
