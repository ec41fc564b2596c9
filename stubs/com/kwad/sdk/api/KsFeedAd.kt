// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api); not the real SDK.
package com.kwad.sdk.api

import android.content.Context
import android.view.View
import com.oh.ad.core.AdPlaceholder

class KsFeedAd {
    interface AdInteractionListener {
        fun onAdClicked()
        fun onAdShow()
        fun onDislikeClicked()
    }

    private var listener: AdInteractionListener? = null

    fun setAdInteractionListener(listener: AdInteractionListener?) {
        this.listener = listener
    }

    /**
     * No dislike control here, so onDislikeClicked never fires.
     */
    fun getFeedView(context: Context): View? = AdPlaceholder.view(context, "AD", { listener?.onAdShow() }, { listener?.onAdClicked() })
}
