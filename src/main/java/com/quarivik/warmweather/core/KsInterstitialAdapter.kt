/*
 * Loads one interstitial ad through KsAdSDK and reports it to the AdAdapter base through
 * notifySuccess or notifyFailure. loadAd first checks the enabled flag and parses the position ID;
 * in a debuggable app either problem throws, otherwise it is reported as a failure. SDK callbacks
 * are moved onto the main thread with MainThreadRunner before results are reported.
 */
package com.quarivik.warmweather.core

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.view.ViewGroup
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsInterstitialAd
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsScene
import com.oh.ad.core.analytics.OhAdAnalytics
import com.oh.ad.core.base.OhAdError
import com.oh.ad.core.base.OhInterstitialAd
import com.oh.ad.core.base.VendorConfig

class KsInterstitialAdapter(vendorConfig: VendorConfig) : AdAdapter(vendorConfig) {

  override fun loadAd(count: Int, activity: Activity?, container: ViewGroup?) {
    // Checked before any SDK call, so a disabled adapter never reaches the load manager.
    if (!AdStateFlags.enabled) {
      if (isDebuggable()) {
        throw RuntimeException("KS adapter init fail")
      } else {
        notifyFailure(7, OhAdError.create(110001, "KS adapter init fail"))
      }
      return
    }

    // A non-numeric posId makes toLong throw and ends the load here.
    val posId = try {
      vendorConfig.posId.toLong()
    } catch (e: Throwable) {
      if (isDebuggable()) {
        throw RuntimeException("Ks interstitial id is error")
      } else {
        notifyFailure(7, OhAdError.create(14002, "KS interstitial id is error"))
      }
      return
    }

    // Requests a single ad, and only the first returned ad is wrapped below.
    val posScene = KsScene.Builder(posId).adNum(1).build()
    KsAdSDK.getLoadManager().loadInterstitialAd(posScene, object : KsLoadManager.InterstitialAdListener {
      override fun onError(code: Int, message: String?) {
        MainThreadRunner.post {
          notifyFailure(7, OhAdError.create(12004, "onError(), code = $code, message = $message"))
        }
        // Logged without posting, so it runs on whichever thread delivered onError; a null message
        // is logged as an empty string.
        OhAdAnalytics.logEvent3rdError(vendorConfig, message ?: "")
      }

      override fun onRequestResult(adsLimit: Int) {
      }

      override fun onInterstitialAdLoad(ads: MutableList<KsInterstitialAd>?) {
        MainThreadRunner.post {
          val adapterItems = ArrayList<OhInterstitialAd>()
          if (ads != null && ads.isNotEmpty()) { // 当前一次调用成功，广告获取的条数 > 0
            adapterItems.add(KsInterstitialAdWrapper(vendorConfig, ads[0]))    // 获取广告列表中下发的一条广告数据
          }
          // A null or empty list from the SDK is reported as a failure rather than as an empty
          // success.
          if (adapterItems.isEmpty()) {
            notifyFailure(7, OhAdError.create(13001, "KS interstitial"))
          } else {
            notifySuccess(adapterItems)
          }
        }
      }
    })
  }

  override fun release() {
  }

  // Reads the app's debuggable flag once and caches it.
  private fun isDebuggable(): Boolean {
    // DebugState.debuggable caches the answer across calls, so the package manager is queried
    // once; a failed lookup caches false.
    val cached = DebugState.debuggable
    if (cached != null) {
      return cached
    }
    val manager = AppContextHolder.appContext.packageManager
    val debuggable = try {
      (manager.getApplicationInfo(AppContextHolder.appContext.packageName, 0).flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    } catch (e: Throwable) {
      false
    }
    DebugState.debuggable = debuggable
    return debuggable
  }
}
