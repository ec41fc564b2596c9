// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api); not the real SDK.
package com.kwad.sdk.api

import android.content.Context

object KsAdSDK {
    private var initialized = false
    private val loadManager = KsLoadManager()

    fun init(context: Context) {
        initialized = true
    }

    fun isInitialized() = initialized

    fun getLoadManager() = loadManager
}
