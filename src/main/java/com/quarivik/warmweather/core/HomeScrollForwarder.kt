/*
 * Adds each vertical scroll delta to the home view's running total, then passes that delta to its
 * listener if one is set.
 */
package com.quarivik.warmweather.core

import androidx.recyclerview.widget.RecyclerView

class HomeScrollForwarder(val homeView: HomePageView) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        homeView.recyclerScrollY += dy
        homeView.homeScrollListener?.onResult(dy)
    }
}
