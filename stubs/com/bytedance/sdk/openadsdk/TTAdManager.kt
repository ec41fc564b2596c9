// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk); not the real SDK.
package com.bytedance.sdk.openadsdk

import android.content.Context

class TTAdManager {
    fun createAdNative(context: Context) = TTAdNative(context)
}
