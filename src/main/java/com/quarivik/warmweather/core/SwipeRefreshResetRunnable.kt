/*
 * Animates the refresh layout's scroll from its current scrollY back to 0, then clears its
 * refreshing flag.
 */
package com.quarivik.warmweather.core

import com.oh.app.main.home.view.CustomSwipeRefreshLayout

class SwipeRefreshResetRunnable(val layout: CustomSwipeRefreshLayout) : Runnable {
    override fun run() {
        layout.animateScroll(
            layout.scrollY,
            0,
            200,
            false,
            null
        )
        layout.isRefreshing = false
    }
}
