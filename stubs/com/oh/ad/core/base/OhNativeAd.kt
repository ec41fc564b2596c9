// Stand-in for the maker's ad library native ad base (com.oh.ad.core.base.OhNativeAd); not the real library.
package com.oh.ad.core.base

import android.view.View
import com.oh.ad.core.analytics.OhAdAnalytics
import com.oh.ad.core.nativead.OhNativeAdView

/** An ad given as parts (title, body, images) that the app lays out in an OhNativeAdView. */
abstract class OhNativeAd(val vendorConfig: VendorConfig) {
    private var viewed = false

    abstract fun getPackageName(): String?
    abstract fun getBody(): String?
    abstract fun getTitle(): String
    abstract fun getIconUrl(): String?
    abstract fun getImageUrl(): String?
    abstract fun getCallToAction(): String?
    protected abstract fun fillContentExtra(nativeAdContainerView: OhNativeAdView)
    protected abstract fun registerImpl(adContainerView: OhNativeAdView, viewList: List<View>)
    protected abstract fun unregisterImpl()
    protected abstract fun releaseImpl()

    /** Binds the ad to [adView]; [clickViews] are the views that open the ad. */
    fun register(adView: OhNativeAdView, clickViews: List<View>) {
        fillContentExtra(adView)
        registerImpl(adView, clickViews)
    }

    fun unregister() = unregisterImpl()

    fun release() = releaseImpl()

    fun performAdViewed() {
        if (viewed) return
        viewed = true
        OhAdAnalytics.logAdEvent("OhAd_Viewed", vendorConfig)
    }

    fun performAdClick() = OhAdAnalytics.logAdEvent("OhAd_Clicked", vendorConfig)
}
