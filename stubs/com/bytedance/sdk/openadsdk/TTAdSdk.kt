// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk); not the real SDK.
package com.bytedance.sdk.openadsdk

import android.content.Context

object TTAdSdk {
    private var initialized = false
    private val adManager = TTAdManager()

    fun init(context: Context) {
        initialized = true
    }

    fun isInitSuccess() = initialized

    fun getAdManager() = adManager
}
