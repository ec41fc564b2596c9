/*
 * Relays splash-ad events from the ad SDK's interaction listener to SplashAdHost on the main
 * thread. Each callback posts its work through MainThreadRunner instead of calling the host
 * directly, and passes the holder's outer.outer object as both arguments. Time-over is handled the
 * same way as a skip, through handleSkip.
 */
package com.quarivik.warmweather.core

import android.view.View
import com.bytedance.sdk.openadsdk.TTSplashAd

internal class SplashAdListener(private val ownerHolder: SplashAdHost.Holder.Item) :
    TTSplashAd.AdInteractionListener {
    override fun onAdClicked(view: View?, type: Int) {
        MainThreadRunner.post {
            SplashAdHost.handleClick(
                ownerHolder.outer.outer,
                ownerHolder.outer.outer
            )
        }
    }

    override fun onAdShow(view: View?, type: Int) {
        MainThreadRunner.post {
            SplashAdHost.handleShow(
                ownerHolder.outer.outer,
                ownerHolder.outer.outer
            )
        }
    }

    override fun onAdSkip() {
        MainThreadRunner.post {
            SplashAdHost.handleSkip(
                ownerHolder.outer.outer,
                ownerHolder.outer.outer
            )
        }
    }

    override fun onAdTimeOver() {
        MainThreadRunner.post {
            SplashAdHost.handleSkip(
                ownerHolder.outer.outer,
                ownerHolder.outer.outer
            )
        }
    }
}
