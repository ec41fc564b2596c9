package com.quarivik.warmweather.core

import android.view.View
import com.oh.ad.core.base.OhExpressAd
import com.oh.ad.core.expressad.OhExpressAdView

/** The 40-day page's ad row: its bottom spacing shows once an ad is on screen; views and clicks are logged. */
class Day40ExpressAdListener(private val binding: LayoutDay40ExperssItemBinding) : OhExpressAdView.ExpressAdViewListener {
    override fun onAdClicked(expressAdView: OhExpressAdView, expressAd: OhExpressAd) {
        AnalyticsReporter.logEvent("ad_day40_clicked")
    }

    override fun onAdFirstViewed(expressAdView: OhExpressAdView, expressAd: OhExpressAd) {
        binding.adBottomOffset.visibility = View.VISIBLE
        AnalyticsReporter.logEvent("ad_day40_viewed")
    }

    override fun onAdSwitched(expressAdView: OhExpressAdView, expressAd: OhExpressAd) {
        AnalyticsReporter.logEvent("ad_day40_switched")
    }
}
