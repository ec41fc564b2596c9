/*
 * Adapts one GDT unified native ad to the OhNativeAd interface. The constructor hooks the ad's
 * exposure and click events and posts each one to the main thread as performAdViewed or
 * performAdClick. The text and image getters read straight from the ad data, and getCallToAction
 * maps the app status to a label. registerImpl wraps the content view in a NativeAdContainer and
 * binds the ad, plus a MediaView for pattern 2. It then registers an activity lifecycle callback
 * that resumes the ad whenever its host activity resumes. releaseImpl destroys the ad and removes
 * any callback that is still registered.
 */
package com.quarivik.warmweather.core

import android.app.Activity
import android.app.Application
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.view.View
import com.oh.ad.core.base.OhNativeAd
import com.oh.ad.core.base.VendorConfig
import com.oh.ad.core.nativead.OhNativeAdView
import com.oh.ad.gdtadapter.R
import com.qq.e.ads.cfg.VideoOption
import com.qq.e.ads.nativ.MediaView
import com.qq.e.ads.nativ.NativeADEventListener
import com.qq.e.ads.nativ.NativeADMediaListener
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.ads.nativ.widget.NativeAdContainer
import com.qq.e.comm.util.AdError

/**
 *
 * Gdt native ad.
 */
internal class GdtNativeAd(
    vendorConfig: VendorConfig,
    private val nativeAd: NativeUnifiedADData
) : OhNativeAd(vendorConfig) {

    /**
     * A single listener instance serves each bindMediaView call, and every one of its callbacks is
     * empty.
     */
    private val mediaListener = GdtMediaListener()

    /**
     * This is non-null only while a callback is registered with the application. registerImpl sets
     * it, and either onActivityDestroyed or releaseImpl clears it, so at most one callback is
     * registered per ad.
     */
    private var lifecycleCallbacks: Application.ActivityLifecycleCallbacks? = null

    init {
        nativeAd.setNativeAdEventListener(object: NativeADEventListener {
            override fun onADExposed() {
                // Posting keeps performAdViewed on the main thread, whatever thread the SDK calls
                // from.
                MainThreadRunner.post {
                    performAdViewed()
                }
            }

            override fun onADStatusChanged() {
            }

            override fun onADError(error: AdError?) {}

            override fun onADClicked() {
                MainThreadRunner.post {
                    performAdClick()
                }
            }
        })
    }

    override fun getPackageName(): String? {
        return null
    }

    override fun getBody(): String? {
        return nativeAd.desc
    }

    override fun getTitle(): String {
        return nativeAd.title
    }

    override fun getIconUrl(): String? {
        return nativeAd.iconUrl
    }

    override fun getImageUrl(): String? {
        return nativeAd.imgUrl
    }

    /**
     * Other ads always get the single fixed label. App ads pick a label by appStatus, and any
     * unlisted status falls back to the status-0 text.
     */
    override fun getCallToAction(): String? {
        return if (!nativeAd.isAppAd) {
            return AppContextHolder.appContext.getString(R.string.gdt_native_call_to_action_for_app_ad)
        } else {
           val status = nativeAd.appStatus
            when (status) {
                0 -> AppContextHolder.appContext.getString(R.string.gdt_native_call_to_action_for_app_status_0)
                1 -> AppContextHolder.appContext.getString(R.string.gdt_native_call_to_action_for_app_status_1)
                2 -> AppContextHolder.appContext.getString(R.string.gdt_native_call_to_action_for_app_status_2)
                // Status 4 shows the text with progress only when progress is positive. A progress
                // of 0 falls back to the plain status-4 text, while 35 is formatted into the
                // progress string.
                4 -> if (nativeAd.progress > 0) {
                    AppContextHolder.appContext.getString(
                        R.string.gdt_native_call_to_action_for_app_status_4_with_progress,
                        nativeAd.progress
                    )
                } else {
                    AppContextHolder.appContext.getString(R.string.gdt_native_call_to_action_for_app_status_4)
                }
                8 -> AppContextHolder.appContext.getString(R.string.gdt_native_call_to_action_for_app_status_8)
                16 -> AppContextHolder.appContext.getString(R.string.gdt_native_call_to_action_for_app_status_16)
                else -> AppContextHolder.appContext.getString(R.string.gdt_native_call_to_action_for_app_status_0)
            }
        }
    }

    override fun fillContentExtra(nativeAdContainerView: OhNativeAdView) {
    }

    override fun registerImpl(
        adContainerView: OhNativeAdView,
        viewList: List<View>
    ) {
        val contentView = adContainerView.adContentView
        // A missing content view, or one already attached to another parent, cannot be moved into
        // the ad container. Debuggable builds throw, and other builds return without registering.
        if (contentView == null || contentView.parent != null) {
            // The debuggable flag is read once from the application's FLAG_DEBUGGABLE bit and
            // cached in DebugState. If the lookup throws, the build is treated as not debuggable.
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
                throw RuntimeException("registerImpl(), content view have parent")
            }
            return
        }

        // The content view goes inside a NativeAdContainer, which bindAdToView receives as its
        // container, and the wrapper is then added to the ad view.
        val containerView = NativeAdContainer(adContainerView.context).apply {
            addView(contentView)
        }
        adContainerView.addView(containerView)

        // viewList is copied into a new ArrayList before it is handed to the SDK.
        nativeAd.bindAdToView(adContainerView.context, containerView, null, ArrayList(viewList))

        // Video ad: play it in a media view inside the primary view
        if (nativeAd.adPatternType == 2) {
            // Without a primary view no video is bound, and registration goes on.
            adContainerView.adPrimaryView?.let { primaryView ->
                try {
                    // Muting follows the vendor config, and the autoplay policy is passed as 0.
                    val option = VideoOption.Builder()
                        .setAutoPlayMuted(vendorConfig.autoPlayMuted)
                        .setAutoPlayPolicy(0)
                        .build()
                    val mediaView = MediaView(adContainerView.context)
                    // Clearing the primary view first leaves the MediaView as its only child,
                    // which replaces whatever was shown there.
                    primaryView.removeAllViews()
                    primaryView.addView(mediaView)
                    nativeAd.bindMediaView(mediaView, option, mediaListener)
                } catch (e: Throwable) {
                    // A failure while building or binding the media view is rethrown only on
                    // debuggable builds. Otherwise the ad stays registered without video.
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
                        throw e
                    }
                }
            }
        }

        // The null check stops repeated registerImpl calls from stacking up callbacks.
        if (lifecycleCallbacks == null) {
            lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
                override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {}
                override fun onActivityStarted(activity: Activity?) {}
                override fun onActivityStopped(activity: Activity?) {}
                override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {}
                override fun onActivityPaused(activity: Activity?) {}

                override fun onActivityDestroyed(activity: Activity?) {
                    // Only the destruction of the activity that the ad view is attached to removes
                    // the callback; destroying any other activity leaves it in place.
                    if (adContainerView.isAttachedActivity(activity) && lifecycleCallbacks != null) {
                        AppContextHolder.application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks!!)
                        lifecycleCallbacks = null
                    }
                }

                override fun onActivityResumed(activity: Activity?) {
                    if (adContainerView.isAttachedActivity(activity)) {
                        // The ad and its video are both resumed each time the host activity
                        // resumes.
                        nativeAd.resume()
                        nativeAd.resumeVideo()
                    }
                }
            }
            AppContextHolder.application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
        }
    }

    override fun unregisterImpl() {
    }

    override fun releaseImpl() {
        // The ad is destroyed before the callback is removed, so the callback can no longer resume
        // it after this point.
        nativeAd.destroy()
        if (lifecycleCallbacks != null) {
            AppContextHolder.application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks!!)
            lifecycleCallbacks = null
        }
    }

    /**
     * Video events end here, because every media callback is empty.
     */
    private class GdtMediaListener : NativeADMediaListener {
        override fun onVideoInit() {}

        override fun onVideoLoading() {}

        override fun onVideoReady() {
        }

        override fun onVideoStart() {}

        override fun onVideoPause() {}

        override fun onVideoResume() {}

        override fun onVideoClicked() {}

        override fun onVideoCompleted() {}

        override fun onVideoError(error: AdError?) {}

        override fun onVideoStop() {}

        override fun onVideoLoaded(videoDuration: Int) {}
    }

}
