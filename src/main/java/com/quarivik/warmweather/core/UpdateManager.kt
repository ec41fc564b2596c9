/*
 * Downloads an update APK in the background, checks it and reports the outcome on the main thread.
 * startDownload hands a DownloadTask to the I/O executor. The task streams the body into the file,
 * stores the expected length in prefs and posts progress through progressCallback. It then maps a
 * result code to a message for resultCallback. isLatestApkValid later compares that stored length
 * and the archive's version code and name to judge a file already on disk. Both callbacks are
 * cleared after each download, so callers set them again before the next one.
 */
package com.quarivik.warmweather.core

import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import java.io.File
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okio.buffer
import okio.sink

/**
 * Codes passed from DownloadTask to ResultRunnable, which turns each into a success flag and a
 * message.
 */
private const val RESULT_UP_TO_DATE = 0
private const val RESULT_OK = 1
private const val RESULT_BROKEN = 3
private const val RESULT_EXCEPTION = 4
private const val RESULT_HTTP_ERROR = 5

object UpdateManager {
    val prefs = KeyValueStore.getInstance("PREF_FILE_NAME_UPDATE_ALERT")

    private val httpClient = OkHttpClient()
    /**
     * Written on the executor thread and read on the caller's thread; null when no request is
     * active.
     */
    @Volatile
    private var activeCall: Call? = null

    var progressCallback: ((Long, Long) -> Unit)? = null
    var resultCallback: ((Boolean, String) -> Unit)? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    fun isLatestApkValid(latestApkFile: File,latestVersionCode: Int,configVersionName: String): Boolean {
        if (!latestApkFile.exists()) {
            return false
        }

        // The default -1 can't equal an existing file's length, so a file with no stored length is
        // rejected.
        val apkContentLength = prefs.getLong("PREF_KEY_NAME_APK_FILE_CONTENT_LENGTH", -1)

        if (latestApkFile.length() != apkContentLength){
            return false
        }

        try {
            val apkPackageInfo = AppContextHolder.application.packageManager.getPackageArchiveInfo(
                latestApkFile.absolutePath,
                PackageManager.GET_ACTIVITIES
            ) ?: return false
            // A mismatched archive is deleted, so the next check fails at exists().
            val valid = apkPackageInfo.versionCode == latestVersionCode && apkPackageInfo.versionName == configVersionName
            if (!valid) {
                latestApkFile.delete()
            }
            return valid
        }catch (e: Exception){
        }
        return false
    }

    fun startDownload(
        apkDownloadUrl: String,
        latestApkFile: File,
        latestVersionCode: Int,
        configVersionName: String
    ){
        // A call that has already begun executing makes this return without queueing another task.
        activeCall?.let {
            if (it.isExecuted()) {
                // Already downloading
                return
            }
        }

        TaskExecutors.ioExecutor.execute(
            DownloadTask(
                apkDownloadUrl,
                latestApkFile,
                latestVersionCode,
                configVersionName
            )
        )
    }

    class DownloadTask(
        private val url: String,
        private val file: File,
        private val latestVersionCode: Int,
        private val latestVersionName: String
    ): Runnable {
        override fun run() {
            val resp: Response?
            try {
                // activeCall is set before execute() blocks, so startDownload sees the call as
                // executed for the whole transfer.
                resp = httpClient.newCall(Request.Builder().url(url).get().build()).also {
                    activeCall = it
                }.execute()
            } catch (e: Exception) {
                activeCall = null
                postResult(RESULT_EXCEPTION)
                return
            }
            if (resp == null) {
                return
            }

            // Any status other than 200, including other 2xx codes, is reported as an HTTP error.
            if (resp.code != 200 || resp.body == null) {
                resp.close()
                activeCall = null
                postResult(RESULT_HTTP_ERROR)
                return
            }

            val bodySource = resp.body!!.source()

            val fileSink = file.sink()
            val fileSinkWrapper = fileSink.buffer()
            var totalBytesRead = 0L

            try {
                val totalLength = resp.body!!.contentLength()
                // contentLength() is -1 when the server sends no length; then totalBytesRead can't
                // match it and the download ends as RESULT_BROKEN.
                prefs.putLong("PREF_KEY_NAME_APK_FILE_CONTENT_LENGTH",totalLength)
                var read: Long
                // Each pass reads up to 4096 bytes into the sink's buffer; emitCompleteSegments
                // writes only full segments to the file and keeps the rest until flush.
                while (bodySource.read(
                        fileSinkWrapper.buffer,
                        4096L
                    ).also {
                        read = it
                    } != -1L
                ) {
                    totalBytesRead += read
                    fileSinkWrapper.emitCompleteSegments()
                    progressCallback?.let {
                        mainHandler.post { it.invoke(totalBytesRead, totalLength) }
                    }
                }

                fileSinkWrapper.buffer.writeAll(bodySource)
                fileSinkWrapper.flush()

                // Example: with a Content-Length of 5,000,000, only a count of exactly 5,000,000
                // bytes goes on to the package check; any other count reports RESULT_BROKEN.
                if (totalBytesRead == totalLength) {
                    // Download completed. Check integrity of the writed file
                    val apkPackageInfo = AppContextHolder.application.packageManager.getPackageArchiveInfo(
                        file.absolutePath,
                        PackageManager.GET_ACTIVITIES
                    )
                    if (apkPackageInfo == null) {
                        file.delete()
                        postResult(RESULT_BROKEN)
                    } else {
                        // A readable archive with another version is deleted and reported as
                        // RESULT_UP_TO_DATE.
                        if (apkPackageInfo.versionCode == latestVersionCode && apkPackageInfo.versionName == latestVersionName) {
                            postResult(RESULT_OK)
                        } else {
                            file.delete()
                            postResult(RESULT_UP_TO_DATE)
                        }
                    }
                } else {
                    // Fail to download
                    postResult(RESULT_BROKEN)
                }
            } catch (e: Exception) {
                postResult(RESULT_EXCEPTION)
            } finally {
                fileSinkWrapper.close()
                bodySource.close()
                resp.close()
                progressCallback = null
                resultCallback = null
                activeCall = null
            }
        }

        private fun postResult(result: Int) {
            // Clearing the callback before posting gives each callback at most one result.
            UpdateManager.resultCallback?.let {
                UpdateManager.resultCallback = null
                UpdateManager.mainHandler.post(
                    DownloadTask.ResultRunnable(
                        result,
                        it
                    )
                )
            }
        }

        class ResultRunnable(
            private val result: Int,
            private val callback: (Boolean, String) -> Unit
        ) : Runnable {
            /**
             * Only RESULT_OK reports true; every other code passes false with its own fixed
             * message.
             */
            override fun run() {
                when (result) {
                    RESULT_OK -> {
                        callback(true, "成功")
                    }
                    RESULT_UP_TO_DATE -> {
                        callback(false, "已是最新版本")
                    }
                    RESULT_BROKEN -> {
                        callback(false, "下载文件损坏，请重新更新。")
                    }
                    RESULT_EXCEPTION -> {
                        callback(false, "下载出现异常，请重新下载。")
                    }
                    RESULT_HTTP_ERROR -> {
                        callback(false, "网络异常，请检查网络。")
                    }
                }
            }
        }
    }
}
