// Stand-in for the maker's ad library entry point (com.oh.ad.core.OhAds); not the real library.
package com.oh.ad.core

import android.app.Activity
import android.app.Application
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.kwad.sdk.api.KsAdSDK
import com.oh.ad.core.analytics.IOhAdAnalytics
import java.lang.ref.WeakReference

object OhAds {
    class Config {
        var isDebug = false
        var analytics: IOhAdAnalytics? = null
    }

    var application: Application? = null
        private set
    var config = Config()
        private set
    private var activityRef: WeakReference<Activity>? = null

    /** The activity last handed to [setActivity]; full-screen ads shown without one use it. */
    val activity: Activity? get() = activityRef?.get()

    /** Keeps the app and config and starts the vendor SDKs the adapters load from. */
    fun init(application: Application, config: Config) {
        this.application = application
        this.config = config
        TTAdSdk.init(application)
        KsAdSDK.init(application)
    }

    fun setActivity(activity: Activity) {
        activityRef = WeakReference(activity)
    }
}
