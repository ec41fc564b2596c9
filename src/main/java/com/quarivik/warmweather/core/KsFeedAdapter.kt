/*
 * Loads feed ads through KsAdSDK for one vendor configuration and reports the outcome through
 * notifySuccess or notifyFailure. loadAd first checks that the adapter is enabled and that the
 * banner id parses as a Long. Either failure throws in a debuggable host app; otherwise it reports
 * an error and returns. It then clamps the count, sizes the ad width from screen density and
 * requests ads, posting both result callbacks through MainThreadRunner. release has nothing to
 * free.
 */
package com.quarivik.warmweather.core

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.view.ViewGroup
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsFeedAd
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsScene
import com.oh.ad.core.analytics.OhAdAnalytics
import com.oh.ad.core.base.OhAdError
import com.oh.ad.core.base.VendorConfig

internal class KsFeedAdapter(vendorConfig: VendorConfig) : AdAdapter(vendorConfig) {


    override fun loadAd(count: Int, activity: Activity?, container: ViewGroup?) {
        if (!AdStateFlags.enabled) {
            // Debuggable flag of the host app, cached after the first lookup
            var debuggable = DebugState.debuggable
            if (debuggable == null) {
                val packageManager = AppContextHolder.appContext.packageManager
                debuggable = try {
                    (packageManager.getApplicationInfo(AppContextHolder.appContext.packageName, 0).flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
                } catch (e: Throwable) {
                    false
                }
                DebugState.debuggable = debuggable
            }
            if (debuggable) {
                throw RuntimeException("KS adapter init fail")
            } else {
                notifyFailure(7, OhAdError.create(110001, "KS adapter init fail"))
            }
            return
        }

        val slotId = try {
            vendorConfig.ksBannerId.toLong()
        } catch (exception: Throwable) {
            // Same cached debuggable lookup as in the disabled-adapter branch above.
            var debuggable = DebugState.debuggable
            if (debuggable == null) {
                val packageManager = AppContextHolder.appContext.packageManager
                debuggable = try {
                    (packageManager.getApplicationInfo(AppContextHolder.appContext.packageName, 0).flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
                } catch (e: Throwable) {
                    false
                }
                DebugState.debuggable = debuggable
            }
            // Both branches leave the catch by throwing or returning, so slotId is a Long
            // afterwards.
            if (debuggable) {
                throw RuntimeException("Ks banner id is error")
            } else {
                notifyFailure(7, OhAdError.create(14002, "KS banner id is error"))
                return
            }
        }
        // Clamps the request to 1..5 ads: 0 becomes 1, 8 becomes 5 and 3 stays 3.
        val requestCount = count.coerceAtMost(5).coerceAtLeast(1)
        val density = AppContextHolder.appContext.resources.displayMetrics.density
        // Truncated to an Int. For example, density 2.75 with widthScale 360 gives 990.
        val width = (density * vendorConfig.widthScale).toInt()
        val scene = KsScene.Builder(slotId).adNum(requestCount).width(width).build()
        KsAdSDK.getLoadManager().loadConfigFeedAd(scene, object : KsLoadManager.FeedAdListener {
            override fun onError(code: Int, message: String?) {
                MainThreadRunner.post {
                    notifyFailure(7,
                            OhAdError.create(12004, "onError(), code = $code, message = $message"))
                }
                // Logged at once on the callback's thread rather than posted. A null message
                // becomes an empty string.
                OhAdAnalytics.logEvent3rdError(vendorConfig, message ?: "")
            }

            override fun onFeedAdLoad(ads: MutableList<KsFeedAd>?) {
                MainThreadRunner.post {
                    val loadedAds = arrayListOf<KsFeedExpressAd>()
                    // Each KsFeedAd is wrapped in a KsFeedExpressAd. A null list leaves loadedAds
                    // empty, so failure is reported.
                    ads?.forEach { ksFeedAd ->
                        loadedAds.add(KsFeedExpressAd(vendorConfig, ksFeedAd))
                    }
                    if (loadedAds.isEmpty()) {
                        notifyFailure(7,
                                OhAdError.create(13001, "KS banner"))
                    } else {
                        notifySuccess(loadedAds)
                    }
                }
            }
        })


    }

    override fun release() {
    }

}
