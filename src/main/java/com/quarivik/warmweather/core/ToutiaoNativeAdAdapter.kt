/*
 * Loads native feed ads from the Toutiao SDK for one vendor config and reports the result through
 * notifySuccess or notifyFailure. When AdSwitch is off, debuggable builds throw, and other builds
 * report error 110001 without calling the SDK. Otherwise one ad is requested with deep links
 * allowed and the configured image size. The first returned TTFeedAd is wrapped in a
 * ToutiaoNativeAd and delivered on the main thread as a one-item list.
 */
package com.quarivik.warmweather.core

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.oh.ad.core.analytics.OhAdAnalytics
import com.oh.ad.core.base.OhAdError
import com.oh.ad.core.base.OhNativeAd
import com.oh.ad.core.base.VendorConfig

/**
 *
 * 原生广告适配器
 */
internal class ToutiaoNativeAdAdapter(vendorConfig: VendorConfig) : AdAdapter(vendorConfig) {

    override fun loadAd(count: Int, activity: Activity?, container: ViewGroup?) {
        if (!AdSwitch.enabled) {
            val debuggable = DebugState.debuggable ?: run {
                val packageManager = AppContextHolder.appContext.packageManager
                val result = try {
                    (packageManager.getApplicationInfo(AppContextHolder.appContext.packageName, 0).flags and
                            ApplicationInfo.FLAG_DEBUGGABLE) != 0
                } catch (ignored: Throwable) {
                    false
                }
                DebugState.debuggable = result
                result
            }
            if (debuggable) {
                throw RuntimeException("Toutiao adapter init fail")
            } else {
                notifyFailure(7, OhAdError.create(110001, "Toutiao adapter init fail"))
            }
            return
        }
        // The slot asks for exactly one ad, whatever count is passed to loadAd.
        val adSlot = AdSlot.Builder()
            .setCodeId(vendorConfig.adId)
            .setSupportDeepLink(true)
            .setImageAcceptedSize(vendorConfig.imageWidth, vendorConfig.imageHeight)
            .setAdCount(1)
            .build()
        // When no activity is given, the application context is used to create the ad loader.
        val ctx = activity ?: AppContextHolder.appContext
        TTAdSdk.getAdManager().createAdNative(ctx).loadFeedAd(adSlot, object : TTAdNative.FeedAdListener {
            override fun onError(code: Int, message: String?) {
                // The failure is posted to the main thread, but the analytics event is logged at
                // once on the callback's own thread. A null message is logged as an empty string.
                MainThreadRunner.post {
                    notifyFailure(7, OhAdError.create(12003, "onError(), code = $code, message = $message"))
                }
                OhAdAnalytics.logEvent3rdError(vendorConfig, message ?: "")
            }

            override fun onFeedAdLoad(ads: MutableList<TTFeedAd>?) {
                MainThreadRunner.post {
                    // A null or empty list counts as failure 13001, and any ads after the first
                    // are ignored.
                    if (ads.isNullOrEmpty()) {
                        notifyFailure(7, OhAdError.create(13001, "toutiao native"))
                    } else {
                        val adItem = ToutiaoNativeAd(vendorConfig, ads[0])
                        val adItemList = ArrayList<OhNativeAd>()
                        adItemList.add(adItem)
                        notifySuccess(adItemList)
                    }
                }
            }
        })
    }

    /**
     * There is nothing to release, because the adapter holds no reference to the loader or the
     * ads.
     */
    override fun release() {
    }

}
