package com.quarivik.warmweather.core

import android.os.Environment
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target.SIZE_ORIGINAL
import com.oh.app.modules.covid.CovidActivity
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Saves the image at imageUrl under DCIM/weather in external storage, then shows a toast on the
 * main thread, whether the copy succeeded or failed.
 */
internal class SaveCovidImageCoroutine (private val activity: CovidActivity, private val imageUrl: String) {
    /**
     * get() blocks the calling thread until the download ends, and its exceptions reach the caller
     * because they are outside runCatching.
     */
    suspend fun invokeSuspend() {
        // Downloads the image through Glide and waits for the cached file
        val target = Glide.with(activity)
            .downloadOnly()
            .load(imageUrl)
            .submit(SIZE_ORIGINAL, SIZE_ORIGINAL)
            .get()
        runCatching {
            // The millisecond timestamp keeps quick repeated saves from sharing one file name.
            val fileName = "Weather${SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(Date())}"
            val destFile = File("${Environment.getExternalStorageDirectory().path}/DCIM/weather/$fileName.png")

            if (destFile.parentFile?.exists() == false) {
                destFile.parentFile?.mkdirs()
            }
            target.copyTo(destFile)

            // The toast must be shown on the main thread; the copy runs on the caller's
            // dispatcher.
            withContext(Dispatchers.Main) {
                Toast.makeText(activity, "已保存到相册", Toast.LENGTH_SHORT).show()
            }
        }.onFailure {
            // A failed copy (no permission, blocked path) is told to the user like a failed download.
            withContext(Dispatchers.Main) {
                Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
