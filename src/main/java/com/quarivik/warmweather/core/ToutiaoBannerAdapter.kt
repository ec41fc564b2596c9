/*
 * Loads Toutiao express ads for one vendor placement and reports the outcome to the AdAdapter
 * base. When AdSwitch.enabled is set, it builds an AdSlot from the VendorConfig, chooses the
 * banner or native express load call by adFormat, and wraps each returned ad in a
 * ToutiaoExpressAd. Listener results reach notifySuccess or notifyFailure on the main thread
 * through MainThreadRunner. When the switch is off, debuggable builds throw and other builds
 * report a failure.
 */
package com.quarivik.warmweather.core

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.oh.ad.core.analytics.OhAdAnalytics
import com.oh.ad.core.base.OhAdError
import com.oh.ad.core.base.VendorConfig

class ToutiaoBannerAdapter(vendorConfig: VendorConfig) : AdAdapter(vendorConfig) {

    override fun loadAd(count: Int, activity: Activity?, container: ViewGroup?) {
        if (AdSwitch.enabled) {
            val adSlot = AdSlot.Builder()
                    .setCodeId(vendorConfig.placementId)
                    .setSupportDeepLink(true)
                    .setAdCount(count)
            // The banner format requests the configured width and height; any other format fixes
            // only the width and passes 0 as the height.
            if (vendorConfig.adFormat == "banner") {
                adSlot.setExpressViewAcceptedSize(vendorConfig.expressWidth, vendorConfig.expressHeight)
            } else {
                adSlot.setExpressViewAcceptedSize(vendorConfig.expressWidth, 0f)
            }
            adSlot.build().also { slot ->
                val adManager: TTAdManager = TTAdSdk.getAdManager()
                adManager.createAdNative(AppContextHolder.appContext).also { ttAdNative ->
                    val adListener = object : TTAdNative.NativeExpressAdListener {
                        // The failure is posted to the main thread, while the analytics event is
                        // logged directly on the callback's thread; a null message is logged as an
                        // empty string.
                        override fun onError(code: Int, message: String?) {
                            MainThreadRunner.post {
                                notifyFailure(7, OhAdError.create(12003, "onError(), code = $code, message = $message"))
                            }
                            OhAdAnalytics.logEvent3rdError(vendorConfig, message ?: "")
                        }

                        override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                            MainThreadRunner.post {
                                // A null list and an empty list both end as the 13001 failure,
                                // because no wrappers get added.
                                ArrayList<ToutiaoExpressAd>().also { list ->
                                    ads?.forEach { ad ->
                                        list.add(ToutiaoExpressAd(vendorConfig, ad))
                                    }
                                }.also { ohAds ->
                                    if (ohAds.isEmpty()) {
                                        notifyFailure(7, OhAdError.create(13001, "Toutiao banner"))
                                    } else {
                                        notifySuccess(ohAds)
                                    }
                                }
                            }
                        }

                    }
                    // Both load calls share the same slot and listener; only the method changes
                    // with adFormat.
                    if (vendorConfig.adFormat == "banner") {
                        ttAdNative.loadBannerExpressAd(slot, adListener)
                    } else {
                        ttAdNative.loadNativeExpressAd(slot, adListener)
                    }
                }
            }
        } else {
            // The debuggable flag is read once and cached in DebugState; a failed lookup
            // counts as not debuggable.
            val debuggable = DebugState.debuggable ?: run {
                val packageManager = AppContextHolder.appContext.packageManager
                val result = try {
                    (packageManager.getApplicationInfo(AppContextHolder.appContext.packageName, 0).flags and
                            ApplicationInfo.FLAG_DEBUGGABLE) != 0
                } catch (e: Throwable) {
                    false
                }
                DebugState.debuggable = result
                result
            }
            // Fail loudly in debuggable builds
            if (debuggable) {
                throw RuntimeException("Toutiao adapter init fail")
            } else {
                // Non-debuggable builds get a failure callback instead of an exception, and this
                // call runs on the thread that called loadAd rather than being posted.
                notifyFailure(7, OhAdError.create(110001, "Toutiao adapter init fail"))
            }
        }
    }

    /**
     * The adapter keeps no SDK objects past loadAd, so there is nothing to free here.
     */
    override fun release() {}
}
