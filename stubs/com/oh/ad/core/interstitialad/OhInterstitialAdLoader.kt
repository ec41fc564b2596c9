// Stand-in for the maker's ad library interstitial loader (com.oh.ad.core.interstitialad); not the real library.
package com.oh.ad.core.interstitialad

import android.app.Activity
import com.oh.ad.core.AdPlaceholder
import com.oh.ad.core.base.OhAdError
import com.oh.ad.core.base.OhInterstitialAd

class OhInterstitialAdLoader(val placement: String) {
    interface OhInterstitialAdLoadListener {
        fun onAdReceived(loader: OhInterstitialAdLoader, ads: List<OhInterstitialAd>)
        fun onAdFinished(loader: OhInterstitialAdLoader, error: OhAdError?)
    }

    /** Answers later on the main thread: preloaded ads first, else fresh ones, then finished. */
    fun load(count: Int, activity: Activity, listener: OhInterstitialAdLoadListener) {
        AdPlaceholder.post {
            val ads = OhInterstitialAdManager.fetch(placement, count).orEmpty()
                .ifEmpty { List(count.coerceAtLeast(1)) { OhInterstitialAdManager.PlaceholderInterstitialAd(placement) } }
            listener.onAdReceived(this, ads)
            listener.onAdFinished(this, null)
        }
    }
}
