package com.quarivik.warmweather.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.oh.ad.core.interstitialad.OhInterstitialAdManager

/** After the smart locker is dismissed, shows the external-screen interstitial if one is ready. */
class SmartLockerDismissedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        AnalyticsReporter.logEvent("external_screen_ad_chance", null)
        val ad = OhInterstitialAdManager.fetch("InterstitialManyInOne", 1)?.firstOrNull()
        if (ad == null) {
            OhInterstitialAdManager.preload("InterstitialManyInOne", 1)
            return
        }
        ad.show(null)
    }
}
