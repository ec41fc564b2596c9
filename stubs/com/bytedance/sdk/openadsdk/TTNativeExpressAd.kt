// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk); not the real SDK.
package com.bytedance.sdk.openadsdk

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.oh.ad.core.AdPlaceholder

class TTNativeExpressAd(context: Context) {
    interface ExpressAdInteractionListener {
        fun onAdClicked(view: View, type: Int)
        fun onAdShow(view: View, type: Int)
    }

    private var listener: ExpressAdInteractionListener? = null
    /**
     * The view exists as soon as the ad is made and needs no render call, unlike Pangle, where an
     * express ad is rendered before showing.
     */
    val expressAdView: View = AdPlaceholder.view(context, "AD", { listener?.onAdShow(expressAdView, 1) }, { listener?.onAdClicked(expressAdView, 1) })

    fun setExpressInteractionListener(listener: ExpressAdInteractionListener) {
        this.listener = listener
    }

    fun destroy() {
        listener = null
        (expressAdView.parent as? ViewGroup)?.removeView(expressAdView)
    }
}
