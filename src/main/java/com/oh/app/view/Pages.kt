package com.oh.app.view

import android.app.Activity
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.oh.app.R
import com.quarivik.warmweather.core.AesUtils
import com.quarivik.warmweather.core.BaseActivity

/** Sets the plain page layout (title bar with back, scrolling column) and returns the column. */
fun Activity.simplePage(title: CharSequence): LinearLayout {
    setContentView(R.layout.activity_simple_page)
    bindTitleBar(title)
    return findViewById(R.id.page_content)
}

fun Activity.bindTitleBar(title: CharSequence) {
    findViewById<TextView>(R.id.tv_page_title).text = title
    findViewById<View>(R.id.iv_back).setOnClickListener { onBackPressed() }
}

/** Appends a text row to a page column. */
fun LinearLayout.addText(text: CharSequence, sizeSp: Float = 15f, bold: Boolean = false): TextView =
    TextView(context).also {
        it.text = text
        it.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
        if (bold) it.setTypeface(it.typeface, Typeface.BOLD)
        val pad = (8 * resources.displayMetrics.density).toInt()
        it.setPadding(0, pad, 0, pad)
        addView(it)
    }

/** Address of a web page: the configured base (Application/Modules/WebPages/BaseUrl) plus [path]. */
fun webPageUrl(path: String): String {
    val base = AesUtils.getString("", "Application", "Modules", "WebPages", "BaseUrl")
    return if (base.isEmpty()) "" else base.trimEnd('/') + "/" + path
}

/** A titled page showing one configured web address in an OhWebView. */
open class WebPageActivity(
    private val pageTitle: String,
    private val path: String,
    private val layoutId: Int = R.layout.activity_web_page
) : BaseActivity(), OhWebView.WebListener {
    lateinit var ohWebView: OhWebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        bindTitleBar(pageTitle)
        ohWebView = findViewById(R.id.web_view)
        ohWebView.webListener = this
        val url = webPageUrl(path)
        if (url.isEmpty()) ohWebView.showErrorLayout() else ohWebView.loadUrl(url)
    }

    override fun onLoadFinished(toolbarVisible: Boolean) {
        ohWebView.webView.title?.takeIf { it.isNotEmpty() }?.let { findViewById<TextView>(R.id.tv_page_title).text = it }
    }

    override fun onBackPressed() {
        if (ohWebView.webView.canGoBack()) ohWebView.webView.goBack() else super.onBackPressed()
    }
}
