// Stand-in for the GDT ad SDK (com.qq.e); not the real SDK.
package com.qq.e.ads.banner2

import android.content.Context
import android.widget.FrameLayout
import com.oh.ad.core.AdPlaceholder

/** A banner ad view holding a placeholder label. */
class UnifiedBannerView(context: Context) : FrameLayout(context) {
    init {
        addView(AdPlaceholder.view(context, "AD"))
    }

    fun destroy() {
        removeAllViews()
    }
}
