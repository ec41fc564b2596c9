// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api); not the real SDK.
package com.kwad.sdk.api

import android.app.Activity
import com.oh.ad.core.AdPlaceholder

/**
 * Shows a placeholder dialog, not a real ad.
 */
class KsInterstitialAd {
    interface AdInteractionListener {
        fun onAdClicked()
        fun onAdShow()
        fun onAdClosed()
    }

    private var listener: AdInteractionListener? = null

    fun setAdInteractionListener(listener: AdInteractionListener?) {
        this.listener = listener
    }

    fun showInterstitialAd(activity: Activity) {
        AdPlaceholder.dialog(activity, { listener?.onAdShow() }, { listener?.onAdClicked() }, { listener?.onAdClosed() })
    }
}
