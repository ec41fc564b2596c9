package com.quarivik.warmweather.core

import android.view.View
import com.oh.app.main.home.view.CustomSwipeRefreshLayout

/** Hands a page's pull-to-refresh events to the listener the pager set on that page. */
class HeaderStateForwarder(private val page: HomePageView) : CustomSwipeRefreshLayout.HeaderStateListener {
    override fun onRefreshStart(header: View) {
        page.headerStateListener?.onRefreshStart(header)
    }

    override fun onPullProgress(header: View, headerHeight: Int, maxDragHeight: Int) {
        page.headerStateListener?.onPullProgress(header, headerHeight, maxDragHeight)
    }

    override fun onRefreshComplete(header: View, success: Boolean) {
        page.headerStateListener?.onRefreshComplete(header, success)
    }
}
