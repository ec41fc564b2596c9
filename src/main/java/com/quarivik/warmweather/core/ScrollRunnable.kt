package com.quarivik.warmweather.core

import com.oh.app.main.home.view.CustomSwipeRefreshLayout

/**
 * Animates the layout from its current scroll Y back to 0.
 */
class ScrollRunnable(
    private val layout: CustomSwipeRefreshLayout
): Runnable {
    override fun run() {
        this.layout.animateScroll(
            this.layout.scrollY,
            0,
            200,
            false,
            null
        )
    }
}
