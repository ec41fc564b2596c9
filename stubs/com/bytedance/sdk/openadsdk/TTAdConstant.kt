// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk); not the real SDK.
package com.bytedance.sdk.openadsdk

object TTAdConstant {
    const val HORIZONTAL = 2
    const val VERTICAL = 1
}
