package com.quarivik.warmweather.core

import android.app.Activity
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.oh.ad.core.base.OhInterstitialAd
import com.oh.ad.core.base.VendorConfig

/** A Pangle reward video, shown full screen like an interstitial. */
class ToutiaoRewardAd(vendorConfig: VendorConfig, private val ad: TTRewardVideoAd) : OhInterstitialAd(vendorConfig) {
    override fun showImpl(activity: Activity) {
        ad.setRewardAdInteractionListener(object : TTRewardVideoAd.RewardAdInteractionListener {
            override fun onAdShow() {
                MainThreadRunner.post { performAdDisplayed() }
            }

            override fun onAdVideoBarClick() {
                MainThreadRunner.post { performAdClicked() }
            }

            override fun onAdClose() {
                MainThreadRunner.post { performAdClosed() }
            }
        })
        ad.showRewardVideoAd(activity)
    }

    override fun releaseImpl() {
        ad.setRewardAdInteractionListener(null)
    }
}
