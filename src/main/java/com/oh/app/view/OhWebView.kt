package com.oh.app.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.quarivik.warmweather.core.WeatherWebViewClient

/** WebView with a top progress bar and an error page shown on 404/500. */
open class OhWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /** Page events; a listener overrides the ones it needs. */
    interface WebListener {
        fun onLoadStarted(url: String?) {}
        fun onNavigationChanged(canGoForward: Boolean, url: String?) {}
        fun onLoadFinished(toolbarVisible: Boolean) {}
    }

    val webView = WebView(context)
    val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
    val errorLayout = TextView(context)
    var webListener: WebListener? = null
    var toolbarVisible = false
    private var errorShown = false

    init {
        @SuppressLint("SetJavaScriptEnabled")
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WeatherWebViewClient(this)
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                progressBar.progress = newProgress
            }
        }
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        errorLayout.text = "页面加载失败，点击重试"
        errorLayout.gravity = Gravity.CENTER
        errorLayout.visibility = View.GONE
        errorLayout.setOnClickListener { errorShown = false; webView.reload() }
        addView(errorLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        progressBar.max = 100
        addView(progressBar, LayoutParams(LayoutParams.MATCH_PARENT, (3 * resources.displayMetrics.density).toInt()))
    }

    fun loadUrl(url: String) {
        errorShown = false
        webView.loadUrl(url)
    }

    fun showErrorLayout() {
        errorShown = true
        errorLayout.visibility = View.VISIBLE
        webView.visibility = View.INVISIBLE
    }

    fun handlePageFinished(url: String?) {
        if (!errorShown) {
            errorLayout.visibility = View.GONE
            webView.visibility = View.VISIBLE
        }
    }
}
