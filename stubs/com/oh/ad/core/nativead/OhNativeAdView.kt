// Stand-in for the maker's ad library native ad view (com.oh.ad.core.nativead.OhNativeAdView); not the real library.
package com.oh.ad.core.nativead

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/** Holds the app's layout for a native ad: [adContentView] (added by the adapter) and the media slot [adPrimaryView]. */
class OhNativeAdView(context: Context) : FrameLayout(context) {
    var adContentView: View? = null
    var adPrimaryView: ViewGroup? = null

    fun isAttachedActivity(activity: Activity?): Boolean {
        var c: Context? = context
        while (c is ContextWrapper) {
            if (c is Activity) return c === activity
            c = c.baseContext
        }
        return false
    }
}
