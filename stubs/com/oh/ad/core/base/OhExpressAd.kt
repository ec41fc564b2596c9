// Stand-in for the maker's ad library express ad base (com.oh.ad.core.base.OhExpressAd); not the real library.
package com.oh.ad.core.base

import android.view.View
import com.oh.ad.core.analytics.OhAdAnalytics

/** An ad that brings its own view; vendor adapters report its view and clicks through perform*. */
abstract class OhExpressAd(val vendorConfig: VendorConfig) {
    internal var onViewed: ((OhExpressAd) -> Unit)? = null
    internal var onClicked: ((OhExpressAd) -> Unit)? = null
    private var view: View? = null
    private var viewed = false
    var isReleased = false
        private set

    protected abstract fun getExpressAdViewImpl(): View
    protected abstract fun releaseImpl()

    fun getExpressAdView(): View = view ?: getExpressAdViewImpl().also { view = it }

    fun performAdViewed() {
        if (viewed) return
        viewed = true
        OhAdAnalytics.logAdEvent("OhAd_Viewed", vendorConfig)
        onViewed?.invoke(this)
    }

    fun performAdClicked() {
        OhAdAnalytics.logAdEvent("OhAd_Clicked", vendorConfig)
        onClicked?.invoke(this)
    }

    fun release() {
        if (isReleased) return
        isReleased = true
        onViewed = null
        onClicked = null
        releaseImpl()
    }
}
