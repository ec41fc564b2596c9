/*
 * On a long press, passes the wrapped web view's hit-test result to its listener when one is set,
 * and returns false so the event stays unconsumed.
 */
package com.quarivik.warmweather.core

import android.view.View
import com.oh.app.modules.covid.CovidWebView

class CovidLongClickListener(
    val webView: CovidWebView
) : View.OnLongClickListener {
    override fun onLongClick(view: View?): Boolean {
        val hitTestResult = webView.webView.hitTestResult
        webView.listener?.onHitTestResult(hitTestResult)
        return false
    }
}
