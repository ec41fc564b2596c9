// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api); not the real SDK.
package com.kwad.sdk.api

import com.oh.ad.core.AdPlaceholder

/** Answers each ad load later on the main thread with placeholder ads (feeds: the scene's adNum), or an error for a non-positive posId. */
class KsLoadManager {
    interface FeedAdListener {
        fun onError(code: Int, message: String?)
        fun onFeedAdLoad(ads: MutableList<KsFeedAd>?)
    }

    interface InterstitialAdListener {
        fun onError(code: Int, message: String?)
        fun onRequestResult(adsLimit: Int)
        fun onInterstitialAdLoad(ads: MutableList<KsInterstitialAd>?)
    }

    fun loadContentPage(scene: KsScene) = KsContentPage(scene)

    fun loadConfigFeedAd(scene: KsScene, listener: FeedAdListener) = AdPlaceholder.post {
        if (scene.posId <= 0) listener.onError(40003, "bad posId") else listener.onFeedAdLoad(MutableList(scene.adNum) { KsFeedAd() })
    }

    fun loadInterstitialAd(scene: KsScene, listener: InterstitialAdListener) = AdPlaceholder.post {
        if (scene.posId <= 0) {
            listener.onError(40003, "bad posId")
        } else {
            listener.onRequestResult(1)
            listener.onInterstitialAdLoad(mutableListOf(KsInterstitialAd()))
        }
    }
}
