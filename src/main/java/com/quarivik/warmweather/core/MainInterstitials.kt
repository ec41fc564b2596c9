package com.quarivik.warmweather.core

import com.oh.ad.core.base.OhAdError
import com.oh.ad.core.base.OhInterstitialAd
import com.oh.ad.core.interstitialad.OhInterstitialAdLoader
import com.oh.app.ads.AdAnalytics
import com.oh.app.main.MainActivity
import kotlin.jvm.internal.Ref

/** Home interstitial: keeps the first loaded ad on the activity and shows it. */
class InterstitialLoadCallback(val activity: MainActivity) : OhInterstitialAdLoader.OhInterstitialAdLoadListener {
    override fun onAdReceived(loader: OhInterstitialAdLoader, ads: List<OhInterstitialAd>) {
        val ad = ads.firstOrNull() ?: return
        activity.interstitialAd = ad
        ad.setInterstitialAdListener(HomeInterstitialListener(activity))
        ad.show(activity)
    }

    override fun onAdFinished(loader: OhInterstitialAdLoader, error: OhAdError?) {
    }
}

/** Back-press interstitial: logs view/click on the placement in [analytics]; the activity finishes when the ad ends. */
class InterstitialListener(val activity: MainActivity, val analytics: Ref.ObjectRef<AdAnalytics>) :
    OhInterstitialAd.OhInterstitialAdListener {
    override fun onAdClicked() = analytics.element.logClick()

    override fun onAdDisplayed() = analytics.element.logView()

    override fun onAdClosed() = activity.finish()

    override fun onAdDisplayFailed(adError: OhAdError) = activity.finish()
}
