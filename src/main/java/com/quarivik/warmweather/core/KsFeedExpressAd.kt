/*
 * Wraps a KsFeedAd as an OhExpressAd: the SDK's click and show callbacks are relayed to
 * performAdClicked and performAdViewed on the main thread. The feed view is handed out with the
 * configured background colour painted on it and on two levels of children. A missing view is
 * logged and replaced by an empty View, so callers always get a non-null view.
 */
package com.quarivik.warmweather.core

import android.graphics.Color
import android.view.View
import android.view.ViewGroup

import androidx.core.view.children

import com.kwad.sdk.api.KsFeedAd
import com.oh.ad.core.analytics.OhAdAnalytics
import com.oh.ad.core.base.OhExpressAd
import com.oh.ad.core.base.VendorConfig

class KsFeedExpressAd(vendorConfig: VendorConfig, private val ksFeedAd: KsFeedAd) : OhExpressAd(vendorConfig) {
    init {
        ksFeedAd.setAdInteractionListener(object : KsFeedAd.AdInteractionListener {
            override fun onAdClicked() {
                MainThreadRunner.post {
                    performAdClicked()
                }
            }

            override fun onAdShow() {
                MainThreadRunner.post {
                    performAdViewed()
                }
            }

            override fun onDislikeClicked() {
            }
        })
    }

    override fun releaseImpl() {
    }

    override fun getExpressAdViewImpl(): View {
        var resultView = ksFeedAd.getFeedView(AppContextHolder.appContext)
        // null means no usable background colour was configured
        val color = kotlin.runCatching {
            Color.parseColor(vendorConfig.backgroundColor)
        }.getOrNull()
        if (color != null) {
            resultView?.setBackgroundColor(color)
            // Only the view, its children and its grandchildren are painted; deeper descendants
            // keep their own backgrounds.
            if (resultView is ViewGroup) {
                resultView.children.forEach { childView ->
                    childView.setBackgroundColor(color)
                    if (childView is ViewGroup) {
                        childView.children.forEach {
                            it.setBackgroundColor(color)
                        }
                    }
                }
            }
        }
        if (resultView == null) {
            OhAdAnalytics.logEvent3rdError(vendorConfig, "KsFeedAd return null view")
        }
        // Placeholder so the caller still receives a view after the error is logged.
        if (resultView == null) {
            resultView = View(AppContextHolder.appContext)
        }
        return resultView
    }
}
