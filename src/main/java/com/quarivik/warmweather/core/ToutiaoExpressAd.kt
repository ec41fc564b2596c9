package com.quarivik.warmweather.core

import android.view.View
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.oh.ad.core.base.OhExpressAd
import com.oh.ad.core.base.VendorConfig

/** A Pangle express ad as a library express ad; show and click are reported on the main thread. */
class ToutiaoExpressAd(vendorConfig: VendorConfig, private val ad: TTNativeExpressAd) : OhExpressAd(vendorConfig) {
    init {
        ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
            override fun onAdClicked(view: View, type: Int) {
                MainThreadRunner.post { performAdClicked() }
            }

            override fun onAdShow(view: View, type: Int) {
                MainThreadRunner.post { performAdViewed() }
            }
        })
    }

    override fun getExpressAdViewImpl(): View = ad.expressAdView

    override fun releaseImpl() {
        ad.destroy()
    }
}
