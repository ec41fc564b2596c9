package com.quarivik.warmweather.core

import com.oh.app.repositories.region.Region
import kotlinx.coroutines.CoroutineScope

/** Cities whose name or full name contains [keyword], from [candidates] or (null) the shipped city list. */
class CitySearchTask(private val keyword: String, private val candidates: List<Region>?) : suspend (CoroutineScope) -> Collection<Region> {
    override suspend fun invoke(scope: CoroutineScope): Collection<Region> =
        if (keyword.isBlank()) emptyList()
        else (candidates ?: RegionHolder.cities).filter { it.name.contains(keyword) || it.fullName.contains(keyword) }.map { it.copy() }
}
