/*
 * Searches cities for the activity's keyword in a background GlobalScope job. It then switches to
 * the main thread, appends the results to searchResult, hides the progress bar, updates the
 * no-result label and refreshes the list adapter.
 */
package com.quarivik.warmweather.core

import android.view.View
import com.oh.app.modules.cityManager.CityAddActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

/**
 * Results are appended to whatever searchResult already holds.
 */
suspend fun CityAddActivity.switchResultMode() {
    // 在后台查询城市，再回到主线程刷新结果列表
    val cities = GlobalScope.async(block = CitySearchTask(keyword, null)).await()
    withContext(Dispatchers.Main) {
        searchResult.addAll(cities)
        binding.progress.visibility = View.GONE
        // The check covers the combined list, so earlier results keep the label hidden even when
        // this search finds nothing.
        binding.tvNoResult.visibility = if (searchResult.isEmpty()) View.VISIBLE else View.GONE
        searchResultAdapter.notifyDataSetChanged()
    }
}
