/*
 * Passes news-position changes on to the host's listener, if one is set.
 */
package com.quarivik.warmweather.core

class NewsPositionForwarder(
    private val host: HomePageView,
) : NewsPositionListener {

    override fun onNewsPositionChanged() {
        host.newsPositionListener?.onNewsPositionChanged()
    }
}
