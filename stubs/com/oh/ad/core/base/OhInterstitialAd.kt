// Stand-in for the maker's ad library interstitial base (com.oh.ad.core.base.OhInterstitialAd); not the real library.
package com.oh.ad.core.base

import android.app.Activity
import android.os.SystemClock
import com.oh.ad.core.OhAds
import com.oh.ad.core.analytics.OhAdAnalytics

/** A full-screen ad; vendor subclasses show it and report back through the perform* calls. */
abstract class OhInterstitialAd(val vendorConfig: VendorConfig) {
    interface OhInterstitialAdListener {
        fun onAdClicked()
        fun onAdDisplayed()
        fun onAdClosed()
        fun onAdDisplayFailed(adError: OhAdError)
    }

    private var listener: OhInterstitialAdListener? = null
    private val loadTime = SystemClock.elapsedRealtime()
    var isReleased = false
        private set

    open val isExpired: Boolean get() = SystemClock.elapsedRealtime() - loadTime > EXPIRE_MILLIS

    fun setInterstitialAdListener(listener: OhInterstitialAdListener?) {
        this.listener = listener
    }

    /** Shows over [activity], or over the activity given to OhAds.setActivity when null. */
    fun show(activity: Activity?) {
        val host = activity ?: OhAds.activity
        when {
            isReleased -> performAdDisplayFailed(OhAdError.create(1, "ad released"))
            isExpired -> performAdDisplayFailed(OhAdError.create(2, "ad expired"))
            host == null || host.isFinishing -> performAdDisplayFailed(OhAdError.create(3, "no activity"))
            else -> showImpl(host)
        }
    }

    fun release() {
        if (isReleased) return
        isReleased = true
        releaseImpl()
    }

    protected abstract fun showImpl(activity: Activity)
    protected abstract fun releaseImpl()

    fun performAdDisplayed() {
        OhAdAnalytics.logAdEvent("OhAd_Viewed", vendorConfig)
        listener?.onAdDisplayed()
    }

    fun performAdClicked() {
        OhAdAnalytics.logAdEvent("OhAd_Clicked", vendorConfig)
        listener?.onAdClicked()
    }

    fun performAdClosed() {
        listener?.onAdClosed()
    }

    fun performAdDisplayFailed(error: OhAdError) {
        listener?.onAdDisplayFailed(error)
    }

    companion object {
        const val EXPIRE_MILLIS = 60 * 60 * 1000L
    }
}
