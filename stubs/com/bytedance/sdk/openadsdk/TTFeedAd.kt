// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk); not the real SDK.
package com.bytedance.sdk.openadsdk

import android.view.View
import android.view.ViewGroup
import com.oh.ad.core.AdPlaceholder

/** A feed ad given as parts; the app lays them out and registers its views for show and click. */
class TTFeedAd {
    interface AdInteractionListener {
        fun onAdClicked(view: View)
        fun onAdShow()
    }

    val title = "AD"
    val description = "AD"
    val iconUrl: String? = null
    val imageUrl: String? = null
    val buttonText = "AD"

    fun registerViewForInteraction(container: ViewGroup, clickViews: List<View>, listener: AdInteractionListener) {
        clickViews.forEach { it.setOnClickListener(listener::onAdClicked) }
        AdPlaceholder.onFirstAttach(container, listener::onAdShow)
    }
}
