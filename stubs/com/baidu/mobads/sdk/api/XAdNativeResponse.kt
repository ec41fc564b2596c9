// Stand-in for the Baidu ad SDK (com.baidu.mobads.sdk.api); not the real SDK.
package com.baidu.mobads.sdk.api

import android.view.View
import com.oh.ad.core.AdPlaceholder

/** One feed ad: exposure when its registered view is first on screen, click through handleClick. */
class XAdNativeResponse(val title: String = "AD", val brandName: String = "AD") : NativeResponse {
    private var listener: NativeResponse.AdInteractionListener? = null

    override fun handleClick(view: View) {
        listener?.onAdClick()
    }

    override fun registerViewForInteraction(view: View, listener: NativeResponse.AdInteractionListener) {
        this.listener = listener
        AdPlaceholder.onFirstAttach(view, listener::onADExposed)
    }
}
