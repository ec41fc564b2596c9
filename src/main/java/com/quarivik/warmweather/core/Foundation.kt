package com.quarivik.warmweather.core

import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import androidx.appcompat.app.AppCompatActivity
import com.tencent.mm.opensdk.openapi.IWXAPI
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** Posts work to the main looper. */
object MainThreadRunner {
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    fun post(block: () -> Unit) { handler.post(block) }
}

object TaskExecutors { val ioExecutor: Executor = Executors.newCachedThreadPool() }

/** One cached FLAG_DEBUGGABLE (null until someone has looked it up). */
object DebugState {
    var debuggable: Boolean? = null
}

/** Feature switches of the app, read from the settings when a process starts. */
object FeatureFlags {
    var aqiEnabled = true
    fun initMainProcess() { aqiEnabled = AesUtils.getBoolean(true, "Application", "Modules", "Aqi", "Enable") }
    fun initServiceProcess() = initMainProcess()
}

/** Sharing goes through WeChat: there is a share handler only when a WeChat API was registered. */
object ShareConfig {
    val shareHandler: IWXAPI? get() = WeChatApiHolder.api
}

object AnimatorHelper { fun setup(animator: ValueAnimator) { animator.interpolator = LinearInterpolator() } }

object ScreenUtils { fun getScreenWidth() = AppContextHolder.appContext.resources.displayMetrics.widthPixels }

/** Transparent status bar drawn over by the content; height of the system status bar. */
class StatusBarInfo private constructor(private val activity: Activity) {
    fun setup() = activity.window.run {
        clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        statusBarColor = Color.TRANSPARENT
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    companion object {
        fun of(activity: Activity) = StatusBarInfo(activity)
        val statusBarHeight: Int
            get() = AppContextHolder.appContext.resources.run {
                getIdentifier("status_bar_height", "dimen", "android").let { if (it > 0) getDimensionPixelSize(it) else 0 }
            }
    }
}

/** Activity base keeping one tracked dialog. */
open class BaseActivity : AppCompatActivity() {
    private var dialog: Dialog? = null

    fun showDialog(dialog: Dialog) {
        dismissDialog()
        this.dialog = dialog
        dialog.show()
    }

    fun dismissDialog() {
        dialog?.takeIf { it.isShowing }?.dismiss()
        dialog = null
    }

    override fun onDestroy() {
        dismissDialog()
        super.onDestroy()
    }
}

object LogUtils {
    @JvmStatic
    fun printThrowable(msg: String, th: Throwable) { Log.e("OptApp", msg, th) }
}

object AnalyticsFlags { @JvmField var skipReport = false }

object ProviderUtils {
    @JvmStatic
    fun call(uri: Uri, method: String, arg: String?, extras: Bundle): Bundle? =
        AppContextHolder.appContext.contentResolver.call(uri, method, arg, extras)
}

/**
 * Same as AnalyticsReporter; flush() waits (at most 3 s) until the events queued before it are delivered:
 * once every pool thread holds one of its markers at the same time, each earlier event has run (the queue is FIFO).
 */
object AppStatistics {
    fun flush() {
        val threads = AnalyticsReporter.EXECUTOR.corePoolSize
        val started = CountDownLatch(threads)
        val release = CountDownLatch(1)
        repeat(threads) { AnalyticsReporter.EXECUTOR.execute { started.countDown(); release.await(3, TimeUnit.SECONDS) } }
        started.await(3, TimeUnit.SECONDS)
        release.countDown()
    }
}

/** Logs an uncaught exception, then hands it on to the previous handler. */
class CrashHandler(private val previous: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(t: Thread, e: Throwable) {
        LogUtils.printThrowable("uncaughtException(), thread = ${t.name}", e)
        previous?.uncaughtException(t, e)
    }
}

/**
 * Posted at the front of a looper's queue: runs that looper inside try/catch so an exception thrown
 * by one message is logged (rethrown when CrashGuard.rethrowErrors) and the looper goes on.
 */
object MainLooperGuard : Runnable {
    override fun run() {
        while (true) {
            try {
                Looper.loop()
                return
            } catch (e: Throwable) {
                with(CrashGuard) { e.stripGuardFrames(this@MainLooperGuard) }
                if (CrashGuard.rethrowErrors) throw e
                LogUtils.printThrowable("MainLooperGuard, message failed", e)
            }
        }
    }
}
