/*
 * Loads a rewarded video through the Toutiao ad SDK for one vendor config and reports the result
 * through notifySuccess or notifyFailure. If AdSwitch is off, a debuggable app throws and any
 * other app reports failure code 110001. Otherwise it builds an AdSlot from the config's code id,
 * reward settings, type, width and height. It then requests the ad and posts each outcome to the
 * main thread. A loaded ad is wrapped as a single-item ToutiaoRewardAd list.
 */
package com.quarivik.warmweather.core

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.oh.ad.core.analytics.OhAdAnalytics
import com.oh.ad.core.base.OhAdError
import com.oh.ad.core.base.VendorConfig

/**
 * 激励视频广告
 */
class ToutiaoRewardAdapter(vendorConfig: VendorConfig) : AdAdapter(vendorConfig) {

    override fun loadAd(count: Int, activity: Activity?, container: ViewGroup?) {
        if (!AdSwitch.enabled) {
            // The debuggable flag of the application is read once and cached
            val isDebuggable = DebugState.debuggable ?: run {
                val packageManager = AppContextHolder.appContext.packageManager
                val debuggable = try {
                    (packageManager.getApplicationInfo(AppContextHolder.appContext.packageName, 0).flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
                } catch (e: Throwable) {
                    // Any error while reading the application info counts as not debuggable.
                    false
                }
                DebugState.debuggable = debuggable
                debuggable
            }
            // A disabled switch crashes a debuggable app but only reports failure code 110001
            // otherwise.
            if (isDebuggable) {
                throw RuntimeException("Toutiao adapter init fail")
            } else {
                notifyFailure(7, OhAdError.create(110001, "Toutiao adapter init fail"))
                return
            }
        }

        val adSlot = AdSlot.Builder()
                .setCodeId(vendorConfig.codeId)
                .apply {
                    // An empty reward name or a non-positive reward amount leaves that field unset
                    // on the builder.
                    if (vendorConfig.rewardName.isNotEmpty()) {
                        setRewardName(vendorConfig.rewardName)
                    }
                    if (vendorConfig.rewardAmount > 0) {
                        setRewardAmount(vendorConfig.rewardAmount)
                    }
                    // Only express-type configs set an accepted size, using the config width and a
                    // height argument of 0.
                    if (vendorConfig.type == "express") {
                        setExpressViewAcceptedSize(vendorConfig.width.toFloat(), 0f)
                    }
                }
                .apply {
                    // Example: width 1080 and height 1920 give VERTICAL; equal width and height
                    // also give VERTICAL.
                    if (vendorConfig.width > vendorConfig.height) {
                        setOrientation(TTAdConstant.HORIZONTAL)
                    } else {
                        setOrientation(TTAdConstant.VERTICAL)
                    }
                }
                .build()

        TTAdSdk.getAdManager().createAdNative(AppContextHolder.appContext).let { ttAdNative ->
            ttAdNative.loadRewardVideoAd(adSlot, object : TTAdNative.RewardVideoAdListener {

                override fun onError(code: Int, message: String?) {
                    // The failure notice is posted to the main thread, while the third-party error
                    // log below runs at once on the callback's thread, with a null message logged
                    // as an empty string.
                    MainThreadRunner.post {
                        notifyFailure(7, OhAdError.create(12003, "onError(), code = " + code + ", message = " + message))
                    }
                    OhAdAnalytics.logEvent3rdError(vendorConfig, message ?: "")
                }

                override fun onRewardVideoAdLoad(ttRewardVideoAd: TTRewardVideoAd?) {
                    MainThreadRunner.post {
                        // A null ad from the SDK is reported as failure 13001 rather than as
                        // success.
                        if (ttRewardVideoAd == null) {
                            notifyFailure(7, OhAdError.create(13001, "toutiao reward"))
                        } else {
                            notifySuccess(
                                mutableListOf(
                                    ToutiaoRewardAd(
                                        vendorConfig,
                                        ttRewardVideoAd
                                    )
                                )
                            )
                        }
                    }
                }

                // Success is reported when loading finishes, so the cached callback adds nothing.
                override fun onRewardVideoCached() {}
            })
        }
    }


    override fun release() {
    }
}
