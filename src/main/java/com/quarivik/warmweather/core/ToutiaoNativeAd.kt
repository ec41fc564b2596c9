package com.quarivik.warmweather.core

import android.view.View
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.oh.ad.core.base.OhNativeAd
import com.oh.ad.core.base.VendorConfig
import com.oh.ad.core.nativead.OhNativeAdView

/** A Pangle feed ad as a library native ad. */
class ToutiaoNativeAd(vendorConfig: VendorConfig, private val ad: TTFeedAd) : OhNativeAd(vendorConfig) {
    private var clickViews: List<View> = emptyList()

    override fun getPackageName(): String? = null
    override fun getBody(): String? = ad.description
    override fun getTitle(): String = ad.title
    override fun getIconUrl(): String? = ad.iconUrl
    override fun getImageUrl(): String? = ad.imageUrl
    override fun getCallToAction(): String? = ad.buttonText

    /** This vendor has no extra content (such as an ad-source badge) to add. */
    override fun fillContentExtra(nativeAdContainerView: OhNativeAdView) {}

    override fun registerImpl(adContainerView: OhNativeAdView, viewList: List<View>) {
        adContainerView.adContentView?.takeIf { it.parent == null }?.let(adContainerView::addView)
        clickViews = ArrayList(viewList)
        ad.registerViewForInteraction(adContainerView, clickViews, object : TTFeedAd.AdInteractionListener {
            override fun onAdClicked(view: View) {
                MainThreadRunner.post { performAdClick() }
            }

            override fun onAdShow() {
                MainThreadRunner.post { performAdViewed() }
            }
        })
    }

    override fun unregisterImpl() {
        clickViews.forEach { it.setOnClickListener(null) }
        clickViews = emptyList()
    }

    override fun releaseImpl() = unregisterImpl()
}
