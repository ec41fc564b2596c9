// Stand-in for the maker's ad library express ad view (com.oh.ad.core.expressad.OhExpressAdView); not the real library.
package com.oh.ad.core.expressad

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.oh.ad.core.AdPlaceholder
import com.oh.ad.core.base.OhExpressAd
import com.oh.ad.core.base.VendorConfig

/**
 * Shows the express ads of one placement: the first ad is loaded after construction, and while
 * attached the view switches to a fresh ad every [REFRESH_MILLIS] (the auto-refresh default).
 */
class OhExpressAdView(context: Context, val placement: String) : FrameLayout(context) {
    interface ExpressAdViewListener {
        fun onAdClicked(expressAdView: OhExpressAdView, expressAd: OhExpressAd)
        fun onAdFirstViewed(expressAdView: OhExpressAdView, expressAd: OhExpressAd)
        fun onAdSwitched(expressAdView: OhExpressAdView, expressAd: OhExpressAd)
    }

    private var listener: ExpressAdViewListener? = null
    var currentAd: OhExpressAd? = null
        private set
    private var viewedOnce = false
    private val refresh = Runnable { showAd(PlaceholderExpressAd(context, placement)) }

    init {
        AdPlaceholder.post { if (currentAd == null) showAd(PlaceholderExpressAd(context, placement)) }
    }

    fun setExpressAdViewListener(listener: ExpressAdViewListener?) {
        this.listener = listener
    }

    /** Puts [ad] in place of the current one; its first view is reported as first view or switch. */
    fun showAd(ad: OhExpressAd) {
        currentAd?.release()
        currentAd = ad
        ad.onViewed = {
            if (viewedOnce) listener?.onAdSwitched(this, it) else listener?.onAdFirstViewed(this, it)
            viewedOnce = true
        }
        ad.onClicked = { listener?.onAdClicked(this, it) }
        removeAllViews()
        addView(ad.getExpressAdView())
        AdPlaceholder.cancel(refresh)
        if (isAttachedToWindow) AdPlaceholder.postDelayed(refresh, REFRESH_MILLIS)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        AdPlaceholder.cancel(refresh)
        if (currentAd != null) AdPlaceholder.postDelayed(refresh, REFRESH_MILLIS)
    }

    override fun onDetachedFromWindow() {
        AdPlaceholder.cancel(refresh)
        super.onDetachedFromWindow()
    }

    private class PlaceholderExpressAd(val context: Context, placement: String) :
        OhExpressAd(VendorConfig("StandIn", mapOf("placement" to placement))) {
        override fun getExpressAdViewImpl(): View = AdPlaceholder.view(context, "AD", this::performAdViewed, this::performAdClicked)

        override fun releaseImpl() {}
    }

    companion object {
        const val REFRESH_MILLIS = 12_000L
    }
}
