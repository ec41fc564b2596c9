/*
 * Exposes a hosted interstitial ad through a binder service stub, posting every call that touches
 * the ad to the main thread except isExpired. The client's token is linked to death, so the ad is
 * released if the client dies. release does its work once; later calls, including the death
 * callback, return early.
 */
package com.quarivik.warmweather.core

import android.os.IBinder

import com.oh.ad.core.base.OhInterstitialAd

class InterstitialAdProxy(private val hostOhInterstitialAd: OhInterstitialAd, private val token: IBinder) : InterstitialAdService.Stub() {
    /**
     * Set before posting, so a second release arriving before the posted work runs still returns
     * early.
     */
    private var released = false

    // Releases the hosted ad once the client holding the token dies
    private val deathRecipient = object : IBinder.DeathRecipient {
        override fun binderDied() {
            release()
        }
    }

    init {
        try {
            token.linkToDeath(deathRecipient, 0)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun setAdListener(callback: InterstitialAdCallback?) {
        MainThreadRunner.post {
            if (callback == null) {
                hostOhInterstitialAd.setInterstitialAdListener(null)
            } else {
                hostOhInterstitialAd.setInterstitialAdListener(InterstitialAdListenerBridge(callback))
            }
        }
    }

    /**
     * Reads the flag on the calling thread, unlike the other calls.
     */
    override fun isExpired(): Boolean {
        return hostOhInterstitialAd.isExpired
    }

    override fun release() {
        if (released) {
            return
        }
        released = true
        MainThreadRunner.post {
            token.unlinkToDeath(deathRecipient, 0)
            hostOhInterstitialAd.release()
        }
    }

    override fun show() {
        MainThreadRunner.post {
            hostOhInterstitialAd.show(null)
        }
    }
}
