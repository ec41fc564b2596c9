package com.oh.app.modules.covid

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import com.oh.app.view.OhWebView
import com.quarivik.warmweather.core.CovidLongClickListener

/** OhWebView that reports what a long press hit. */
class CovidWebView(context: Context, attrs: AttributeSet?) : OhWebView(context, attrs) {
    interface Listener {
        fun onHitTestResult(result: WebView.HitTestResult)
    }

    var listener: Listener? = null

    init {
        webView.setOnLongClickListener(CovidLongClickListener(this))
    }
}
