/*
 * Adapts a KsInterstitialAd to the library's interstitial base class. showImpl installs a listener
 * that forwards the SDK's click, show and close events to the base perform* callbacks on the main
 * thread, then shows the ad; releaseImpl detaches that listener.
 */
package com.quarivik.warmweather.core

import android.app.Activity
import com.kwad.sdk.api.KsInterstitialAd
import com.oh.ad.core.base.OhInterstitialAd
import com.oh.ad.core.base.VendorConfig

/** A Kuaishou interstitial as a library interstitial. */
class KsInterstitialAdWrapper(vendorConfig: VendorConfig, private val ad: KsInterstitialAd) : OhInterstitialAd(vendorConfig) {
    override fun showImpl(activity: Activity) {
        // The listener is set before showInterstitialAd, so the first show callback is not missed.
        ad.setAdInteractionListener(object : KsInterstitialAd.AdInteractionListener {
            override fun onAdClicked() {
                MainThreadRunner.post { performAdClicked() }
            }

            override fun onAdShow() {
                MainThreadRunner.post { performAdDisplayed() }
            }

            override fun onAdClosed() {
                MainThreadRunner.post { performAdClosed() }
            }
        })
        ad.showInterstitialAd(activity)
    }

    override fun releaseImpl() {
        ad.setAdInteractionListener(null)
    }
}
