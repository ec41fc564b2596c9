// Stand-in for the GDT ad SDK (com.qq.e); not the real SDK.
package com.qq.e.ads.nativ

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.oh.ad.core.AdPlaceholder
import com.qq.e.ads.cfg.VideoOption
import com.qq.e.ads.nativ.widget.NativeAdContainer

/** One native ad (adPatternType 2 = video); exposure when its container is first on screen, clicks from its click views. */
class NativeUnifiedADData(
    val title: String = "AD",
    val desc: String = "AD",
    val iconUrl: String? = null,
    val imgUrl: String? = null,
    val isAppAd: Boolean = false,
    var appStatus: Int = 0,
    var progress: Int = 0,
    val adPatternType: Int = 1
) {
    private var listener: NativeADEventListener? = null
    private var mediaListener: NativeADMediaListener? = null
    var isDestroyed = false
        private set

    fun setNativeAdEventListener(listener: NativeADEventListener?) {
        this.listener = listener
    }

    fun bindAdToView(context: Context, container: NativeAdContainer, params: FrameLayout.LayoutParams?, clickViews: List<View>) {
        clickViews.forEach { it.setOnClickListener { listener?.onADClicked() } }
        AdPlaceholder.onFirstAttach(container) { listener?.onADExposed() }
    }

    fun bindMediaView(mediaView: MediaView, option: VideoOption, mediaListener: NativeADMediaListener) {
        this.mediaListener = mediaListener
        mediaView.removeAllViews()
        mediaView.addView(AdPlaceholder.view(mediaView.context, "VIDEO", onClick = mediaListener::onVideoClicked))
        mediaListener.onVideoInit()
        mediaListener.onVideoLoaded(0)
        mediaListener.onVideoReady()
        mediaListener.onVideoStart()
    }

    /** Re-reads the ad's app state, e.g. after the user returned from an install. */
    fun resume() {
        listener?.onADStatusChanged()
    }

    fun resumeVideo() {
        mediaListener?.onVideoResume()
    }

    fun destroy() {
        isDestroyed = true
        listener = null
        mediaListener?.onVideoStop()
        mediaListener = null
    }
}
