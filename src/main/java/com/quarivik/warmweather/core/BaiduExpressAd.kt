/*
 * Turns a Baidu NativeResponse into an express ad view. getExpressAdViewImpl builds a full-width
 * container. When the response is an XAdNativeResponse, it fills a FeedNativeView, applies title
 * and brand colors from vendorConfig, and registers the container for interaction. The SDK's
 * exposure and click callbacks reach performAdViewed and performAdClicked on the main thread. Any
 * other response type yields an empty container that still handles clicks.
 */
package com.quarivik.warmweather.core

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.baidu.mobads.sdk.api.FeedNativeView
import com.baidu.mobads.sdk.api.NativeResponse
import com.baidu.mobads.sdk.api.StyleParams
import com.baidu.mobads.sdk.api.XAdNativeResponse
import com.oh.ad.core.base.OhExpressAd
import com.oh.ad.core.base.VendorConfig

class BaiduExpressAd(
    val context: Context,
    vendorConfig: VendorConfig,
    val response: NativeResponse
) : OhExpressAd(vendorConfig) {

    override fun getExpressAdViewImpl(): View {
        val view = RelativeLayout(context)
        view.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Clicks on the container itself go to the SDK with the container as the clicked view,
        // even when no banner was added.
        view.setOnClickListener {
            response.handleClick(view)
        }
        FeedNativeView(context).also { bannerView ->
            if (response is XAdNativeResponse) {
                bannerView.setAdData(response)

                // Color.WHITE also marks a color that could not be parsed
                val titleColor = try {
                    Color.parseColor(vendorConfig.titleFontColor)
                } catch (e: Throwable) {
                    LogUtils.printThrowable("getExpressAdViewImpl(), e = ", e)
                    Color.WHITE
                }

                val sourceColor = try {
                    Color.parseColor(vendorConfig.brandFontColor)
                } catch (e: Throwable) {
                    LogUtils.printThrowable("getExpressAdViewImpl(), e = ", e)
                    Color.WHITE
                }

                val style = StyleParams.Builder().apply {
                    // A configured color of exactly white, such as "#FFFFFF", cannot be told apart
                    // from a parse failure and is skipped, so the SDK default stays. The brand
                    // color below follows the same rule.
                    if (titleColor != Color.WHITE) {
                        setTitleFontColor(titleColor)
                    }
                    if (sourceColor != Color.WHITE) {
                        setBrandFontColor(sourceColor)
                    }
                }.build()
                bannerView.changeViewLayoutParams(style)

                view.addView(bannerView)
                // Interaction is registered on the outer container, not on bannerView, so exposure
                // and clicks are tracked for the whole wrapper.
                response.registerViewForInteraction(view, object : NativeResponse.AdInteractionListener {
                    override fun onADExposed() {
                        // Callbacks are re-posted through MainThreadRunner rather than run on the
                        // SDK's calling thread.
                        MainThreadRunner.post {
                            performAdViewed()
                        }
                    }

                    override fun onAdClick() {
                        MainThreadRunner.post {
                            performAdClicked()
                        }
                    }

                    // Exposure failure, union clicks and status changes are received but not
                    // forwarded.
                    override fun onADExposureFailed(code: Int) {
                    }

                    override fun onAdUnionClick() {
                    }

                    override fun onADStatusChanged() {
                    }
                })
            }
        }
        return view
    }

    override fun releaseImpl() {
    }
}
