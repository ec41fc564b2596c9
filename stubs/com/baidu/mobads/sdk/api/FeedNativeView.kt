// Stand-in for the Baidu ad SDK (com.baidu.mobads.sdk.api); not the real SDK.
package com.baidu.mobads.sdk.api

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView

/** Lays out a feed ad's title and brand. */
class FeedNativeView(context: Context) : LinearLayout(context) {
    private val titleView = TextView(context)
    private val brandView = TextView(context)

    init {
        orientation = VERTICAL
        addView(titleView)
        addView(brandView)
    }

    fun setAdData(response: XAdNativeResponse) {
        titleView.text = response.title
        brandView.text = response.brandName
    }

    fun changeViewLayoutParams(style: StyleParams) {
        style.titleFontColor?.let(titleView::setTextColor)
        style.brandFontColor?.let(brandView::setTextColor)
    }
}
