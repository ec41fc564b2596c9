package com.quarivik.warmweather.core

import com.bytedance.sdk.openadsdk.TTAdSdk
import com.kwad.sdk.api.KsAdSDK

/** Whether the Pangle SDK was initialised (the ad library starts it in OhAds.init). */
object AdSwitch {
    val enabled: Boolean get() = TTAdSdk.isInitSuccess()
}

/** Whether the Kuaishou SDK was initialised. */
object AdStateFlags {
    val enabled: Boolean get() = KsAdSDK.isInitialized()
}
