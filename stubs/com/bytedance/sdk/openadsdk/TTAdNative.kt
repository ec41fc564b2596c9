// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk); not the real SDK.
package com.bytedance.sdk.openadsdk

import android.content.Context
import com.oh.ad.core.AdPlaceholder

/** Answers each load later on the main thread with the slot's adCount placeholder ads (none: no fill), or an error for an empty code id. */
class TTAdNative(private val context: Context) {
    interface NativeExpressAdListener {
        fun onError(code: Int, message: String?)
        fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?)
    }

    interface FeedAdListener {
        fun onError(code: Int, message: String?)
        fun onFeedAdLoad(ads: MutableList<TTFeedAd>?)
    }

    interface RewardVideoAdListener {
        fun onError(code: Int, message: String?)
        fun onRewardVideoAdLoad(ad: TTRewardVideoAd?)
        fun onRewardVideoCached()
    }

    fun loadBannerExpressAd(slot: AdSlot, listener: NativeExpressAdListener) = loadNativeExpressAd(slot, listener)

    fun loadNativeExpressAd(slot: AdSlot, listener: NativeExpressAdListener) =
        answer(slot, listener::onError) { listener.onNativeExpressAdLoad(MutableList(slot.adCount) { TTNativeExpressAd(context) }) }

    fun loadFeedAd(slot: AdSlot, listener: FeedAdListener) =
        answer(slot, listener::onError) { listener.onFeedAdLoad(MutableList(slot.adCount) { TTFeedAd() }) }

    fun loadRewardVideoAd(slot: AdSlot, listener: RewardVideoAdListener) = answer(slot, listener::onError) {
        listener.onRewardVideoAdLoad(TTRewardVideoAd())
        listener.onRewardVideoCached()
    }

    private fun answer(slot: AdSlot, onError: (Int, String?) -> Unit, onLoad: () -> Unit) = AdPlaceholder.post {
        if (slot.codeId.isEmpty()) onError(40004, "code id is empty") else onLoad()
    }
}
