/*
 * Reports events from an express ad view to the analytics event log and to the supplied
 * AdAnalytics. A click counts as a click and each switch counts as a view. The first view only
 * logs its event and paints the ad's parent white when that parent is a View.
 */
package com.quarivik.warmweather.core

import android.graphics.Color
import android.view.View
import com.oh.ad.core.base.OhExpressAd
import com.oh.ad.core.expressad.OhExpressAdView
import com.oh.app.ads.AdAnalytics

class ChargingAdListener(val analytics:AdAnalytics):OhExpressAdView.ExpressAdViewListener{
  override fun onAdClicked(expressAdView:OhExpressAdView,expressAd:OhExpressAd){AnalyticsReporter.logEvent("chargingreport_ad_clicked",null);analytics.logClick()}
  override fun onAdFirstViewed(expressAdView:OhExpressAdView,expressAd:OhExpressAd){val parent=expressAdView.parent;if(parent is View)parent.setBackgroundColor(Color.WHITE);AnalyticsReporter.logEvent("ad_chargingalert_viewed",null)}
  override fun onAdSwitched(expressAdView:OhExpressAdView,expressAd:OhExpressAd){AnalyticsReporter.logEvent("ad_chargingalert_switched",null);analytics.logView()}
}
