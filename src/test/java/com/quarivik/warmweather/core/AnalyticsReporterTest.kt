package com.quarivik.warmweather.core

import android.content.Intent
import com.oh.ad.core.analytics.OhAdAnalytics
import com.oh.ad.core.base.VendorConfig
import com.oh.ad.core.interstitialad.OhInterstitialAdManager
import com.oh.app.ads.AdAnalytics
import com.oh.framework.analytics.AnalyticsProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AnalyticsReporterTest {
    @Test
    fun eventsReachTheAnalyticsProvider() {
        AnalyticsProvider.EVENTS.clear()
        // AppStatistics callers (ad counters), the ad library through the logger OptApplication gave it,
        // and a Kotlin caller passing a null vararg (no key/values).
        val ad = AdAnalytics().apply { adPlacement = "Home"; appPlacement = "main" }
        ad.logChance()
        ad.logChance()
        OhAdAnalytics.logEvent3rdError(VendorConfig("gdt"), "no fill")
        // With no ad to show, the receiver only logs and preloads one (taken away again for later tests).
        OhInterstitialAdManager.fetch("InterstitialManyInOne", Int.MAX_VALUE)
        SmartLockerDismissedReceiver().onReceive(RuntimeEnvironment.getApplication(), Intent("app.intent.action.SMART_LOCKER_DISMISSED_1"))
        OhInterstitialAdManager.fetch("InterstitialManyInOne", Int.MAX_VALUE)
        AppStatistics.flush()
        assertEquals(setOf(
            "inner_app_ad_chance {placement=Home, app_place=main, happen_count=0}",
            "inner_app_ad_chance {placement=Home, app_place=main, happen_count=1}",
            "OhAd_3rdError {vendor=gdt, message=no fill}",
            "external_screen_ad_chance {}"), AnalyticsProvider.EVENTS.map { it.toString() }.toSet())
        assertEquals(4, AnalyticsProvider.EVENTS.size)
    }
}
