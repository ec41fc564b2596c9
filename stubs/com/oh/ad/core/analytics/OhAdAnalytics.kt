// Stand-in for the maker's ad library analytics (com.oh.ad.core.analytics); not the real library.
package com.oh.ad.core.analytics

import com.oh.ad.core.OhAds
import com.oh.ad.core.base.VendorConfig

/** Sends the library's ad events to the IOhAdAnalytics the app passed to OhAds.init. */
object OhAdAnalytics {
    fun logEvent3rdError(vendorConfig: VendorConfig, message: String) =
        logAdEvent("OhAd_3rdError", vendorConfig, "message", message)

    internal fun logAdEvent(event: String, vendorConfig: VendorConfig, vararg extra: String) {
        OhAds.config.analytics?.logEvent(event, "vendor", vendorConfig.vendor, *extra)
    }
}
