package com.oh.app.modules.wifisecurity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.quarivik.warmweather.core.AesUtils
import com.quarivik.warmweather.core.FileSizeFormatter
import com.quarivik.warmweather.core.HttpManager
import com.quarivik.warmweather.core.WifiSpeedTestReporter
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** Measures download and upload speed (bytes per second) against the configured speed-test server. */
class WifiSecurityTestSpeedActivity : AppCompatActivity() {
    var downloadSpeed = 0L
    var uploadSpeed = 0L
    lateinit var resultLabel: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        resultLabel = TextView(this).apply { text = "正在测速…"; textSize = 18f }
        setContentView(resultLabel)
        Thread {
            val url = AesUtils.getString("", "Application", "Modules", "WifiSecurity", "SpeedTestUrl")
            downloadSpeed = measure { HttpManager.getClient().newCall(Request.Builder().url(url).build()).execute().use { if (it.isSuccessful) it.body?.bytes()?.size?.toLong() ?: 0L else 0L } }
            val payload = ByteArray(UPLOAD_SIZE)
            uploadSpeed = measure { HttpManager.getClient().newCall(Request.Builder().url(url).post(payload.toRequestBody()).build()).execute().use { if (it.isSuccessful) UPLOAD_SIZE.toLong() else 0L } }
            runOnUiThread {
                resultLabel.text = "下载 ${FileSizeFormatter.format(downloadSpeed, true)}/s\n上传 ${FileSizeFormatter.format(uploadSpeed, true)}/s"
                WifiSpeedTestReporter(this).invoke()
            }
        }.start()
    }

    private fun measure(transfer: () -> Long): Long = try {
        val start = System.nanoTime()
        val bytes = transfer()
        bytes * 1_000_000_000L / maxOf(System.nanoTime() - start, 1L)
    } catch (e: Exception) {
        0L
    }

    companion object {
        const val UPLOAD_SIZE = 256 * 1024
    }
}
