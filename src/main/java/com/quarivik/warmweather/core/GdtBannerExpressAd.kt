/*
 * Wraps a loaded UnifiedBannerView as an OhExpressAd, returning that view as the ad view and
 * destroying it on release.
 */
package com.quarivik.warmweather.core

import android.view.View
import com.oh.ad.core.base.OhExpressAd
import com.oh.ad.core.base.VendorConfig
import com.qq.e.ads.banner2.UnifiedBannerView

class GdtBannerExpressAd(vendorConfig: VendorConfig, val bannerView: UnifiedBannerView)
    : OhExpressAd(vendorConfig) {

    override fun getExpressAdViewImpl(): View {
        return bannerView
    }

    override fun releaseImpl() {
        bannerView.destroy()
    }
}
