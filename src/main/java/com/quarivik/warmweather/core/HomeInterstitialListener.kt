/*
 * Clears the activity's interstitialAd reference when the ad closes or fails to display, so the
 * activity stops holding a finished ad; clicks and display need no action.
 */
package com.quarivik.warmweather.core

import com.oh.ad.core.base.OhAdError
import com.oh.ad.core.base.OhInterstitialAd
import com.oh.app.main.MainActivity

class HomeInterstitialListener(val activity: MainActivity) : OhInterstitialAd.OhInterstitialAdListener {

  override fun onAdClicked() {
  }

  override fun onAdDisplayed() {
  }

  override fun onAdClosed() {
    activity.interstitialAd = null
  }

  override fun onAdDisplayFailed(adError: OhAdError) {
    activity.interstitialAd = null
  }
}
