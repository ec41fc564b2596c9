package com.quarivik.warmweather.core

import android.os.RemoteException
import com.oh.ad.core.base.OhAdError
import com.oh.ad.core.base.OhInterstitialAd

/** Forwards a hosted interstitial's events to the client process; a dead client is ignored (the proxy releases the ad). */
class InterstitialAdListenerBridge(private val callback: InterstitialAdCallback) : OhInterstitialAd.OhInterstitialAdListener {
    override fun onAdClicked() = send { callback.onAdClicked() }
    override fun onAdDisplayed() = send { callback.onAdDisplayed() }
    override fun onAdClosed() = send { callback.onAdClosed() }
    override fun onAdDisplayFailed(adError: OhAdError) = send { callback.onAdDisplayFailed(adError.code, adError.message) }

    private fun send(call: () -> Unit) {
        try {
            call()
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }
}
