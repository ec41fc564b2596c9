/*
 * Satisfies the ad library's analytics interface by forwarding each event name and its key-value
 * strings unchanged to AnalyticsReporter.
 */
package com.quarivik.warmweather.core

import com.oh.ad.core.analytics.IOhAdAnalytics

class AnalyticsEventLogger : IOhAdAnalytics {
  override fun logEvent(event: String, vararg keyAndValue: String) {
    AnalyticsReporter.logEvent(event, *keyAndValue)
  }
}
