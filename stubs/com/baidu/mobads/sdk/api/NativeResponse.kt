// Stand-in for the Baidu ad SDK (com.baidu.mobads.sdk.api); not the real SDK.
package com.baidu.mobads.sdk.api

import android.view.View

interface NativeResponse {
    interface AdInteractionListener {
        fun onADExposed()
        fun onAdClick()
        fun onADExposureFailed(code: Int)
        fun onAdUnionClick()
        fun onADStatusChanged()
    }

    fun handleClick(view: View)
    fun registerViewForInteraction(view: View, listener: AdInteractionListener)
}
