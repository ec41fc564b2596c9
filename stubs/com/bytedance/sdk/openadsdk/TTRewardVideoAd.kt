// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk); not the real SDK.
package com.bytedance.sdk.openadsdk

import android.app.Activity
import com.oh.ad.core.AdPlaceholder

class TTRewardVideoAd {
    interface RewardAdInteractionListener {
        fun onAdShow()
        fun onAdVideoBarClick()
        fun onAdClose()
    }

    private var listener: RewardAdInteractionListener? = null

    fun setRewardAdInteractionListener(listener: RewardAdInteractionListener?) {
        this.listener = listener
    }

    fun showRewardVideoAd(activity: Activity) {
        // Calls AdPlaceholder.dialog instead of playing a video, and has no reward callback,
        // unlike Pangle's listener.
        AdPlaceholder.dialog(activity, { listener?.onAdShow() }, { listener?.onAdVideoBarClick() }, { listener?.onAdClose() })
    }
}
