package com.oh.app.modules.covid

import android.os.Bundle
import android.webkit.WebView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.oh.app.R
import com.oh.app.view.WebPageActivity
import com.quarivik.warmweather.core.SaveCovidImageCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** COVID page; a long press on an image offers to save it to the album. */
class CovidActivity : WebPageActivity("疫情动态", "covid.html", R.layout.activity_covid) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (ohWebView as CovidWebView).listener = object : CovidWebView.Listener {
            override fun onHitTestResult(result: WebView.HitTestResult) {
                val url = result.extra
                if (url.isNullOrEmpty() || (result.type != WebView.HitTestResult.IMAGE_TYPE &&
                            result.type != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) return
                AlertDialog.Builder(this@CovidActivity).setItems(arrayOf("保存图片")) { _, _ -> saveImage(url) }.show()
            }
        }
    }

    private fun saveImage(url: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                SaveCovidImageCoroutine(this@CovidActivity, url).invokeSuspend()
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { Toast.makeText(this@CovidActivity, "保存失败", Toast.LENGTH_SHORT).show() }
            }
        }
    }
}
