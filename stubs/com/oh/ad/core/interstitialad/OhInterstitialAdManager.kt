// Stand-in for the maker's ad library interstitial manager (com.oh.ad.core.interstitialad); not the real library.
package com.oh.ad.core.interstitialad

import android.app.Activity
import com.oh.ad.core.AdPlaceholder
import com.oh.ad.core.base.OhInterstitialAd
import com.oh.ad.core.base.VendorConfig

/** Keeps preloaded interstitials per placement; every placement is served by the placeholder vendor. */
object OhInterstitialAdManager {
    private val inventory = HashMap<String, MutableList<OhInterstitialAd>>()

    fun createLoaderWithPlacement(placement: String) = OhInterstitialAdLoader(placement)

    /** Tops the placement's inventory up to [count] unexpired ads. */
    fun preload(placement: String, count: Int) {
        val ads = inventory.getOrPut(placement) { ArrayList() }
        ads.removeAll { it.isExpired || it.isReleased }
        while (ads.size < count) ads.add(PlaceholderInterstitialAd(placement))
    }

    /** Takes up to [count] preloaded ads; null when none was preloaded. */
    fun fetch(placement: String, count: Int): List<OhInterstitialAd>? {
        val ads = inventory[placement]?.filterNot { it.isExpired || it.isReleased } ?: return null
        inventory[placement] = ads.drop(count).toMutableList()
        return ads.take(count)
    }

    internal class PlaceholderInterstitialAd(placement: String) :
        OhInterstitialAd(VendorConfig("StandIn", mapOf("placement" to placement))) {
        override fun showImpl(activity: Activity) {
            AdPlaceholder.dialog(activity, this::performAdDisplayed, this::performAdClicked, this::performAdClosed)
        }

        override fun releaseImpl() {}
    }
}
