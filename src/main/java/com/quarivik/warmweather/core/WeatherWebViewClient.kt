/*
 * Connects WebView page events to an OhWebView wrapper. At page start it shows and resets the
 * progress bar and informs the listener. At page finish it hides the bar after a short delay and
 * reports load and navigation state. Main-frame 404 or 500 responses show the error layout.
 */
package com.quarivik.warmweather.core

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Build
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.oh.app.view.OhWebView

class WeatherWebViewClient(
    @JvmField val webView: OhWebView
) : WebViewClient() {

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        webView.progressBar.visibility = View.VISIBLE
        webView.progressBar.progress = 0
        webView.webListener?.onLoadStarted(url)
        // Forward-navigation state is read from the inner webView here at page start and again
        // after the page finishes.
        webView.webListener?.onNavigationChanged(webView.webView.canGoForward(), url)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        webView.handlePageFinished(url)
        // Runs 200 ms later, and the listener is checked again at that time because it is a
        // nullable field read after the delay.
        webView.postDelayed({
            webView.progressBar.visibility = View.GONE
            if (webView.webListener != null) {
                webView.webListener?.onLoadFinished(webView.toolbarVisible)
                // The toolbar flag is reported once to onLoadFinished and then reset to false for
                // the next load.
                webView.toolbarVisible = false
                if (!webView.webView.settings.loadsImagesAutomatically) {
                    webView.webView.settings.loadsImagesAutomatically = true
                }
                webView.webListener?.onNavigationChanged(webView.webView.canGoForward(), url)
            }
        }, 200)
    }

    @SuppressLint("NewApi")
    override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?
    ) {
        // Guarded to API 23 (M) and up; other status codes, and errors of a page's images, scripts
        // and other sub-resources, leave the page as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val code = errorResponse?.statusCode
            if (request?.isForMainFrame == true && (code == 404 || code == 500)) {
                webView.showErrorLayout()
            }
        }
    }

}
