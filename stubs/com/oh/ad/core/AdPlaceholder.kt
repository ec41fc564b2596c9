// Stand-in helper shared by the ad SDK stand-ins (placeholder ad views and dialogs); not part of any real SDK.
package com.oh.ad.core

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.TextView

internal object AdPlaceholder {
    private val handler = Handler(Looper.getMainLooper())

    /** Stand-in SDKs answer loads later on the main thread, as the real ones answer asynchronously. */
    fun post(block: () -> Unit) {
        handler.post(block)
    }

    fun postDelayed(block: Runnable, delayMillis: Long) = handler.postDelayed(block, delayMillis)

    fun cancel(block: Runnable) = handler.removeCallbacks(block)

    /** Runs [block] once, when [view] is first attached to a window (at once if it already is). */
    fun onFirstAttach(view: View, block: () -> Unit) {
        if (view.isAttachedToWindow) return block()
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                v.removeOnAttachStateChangeListener(this)
                block()
            }

            override fun onViewDetachedFromWindow(v: View) {}
        })
    }

    /** A labelled placeholder: [onShow] when first on screen, [onClick] on each tap. */
    fun view(context: Context, label: String = "AD", onShow: () -> Unit = {}, onClick: () -> Unit = {}): TextView =
        TextView(context).apply {
            text = label
            gravity = Gravity.CENTER
            minHeight = (48 * resources.displayMetrics.density).toInt()
            setOnClickListener { onClick() }
            onFirstAttach(this, onShow)
        }

    /** A full-screen ad as a dialog holding a placeholder: shown, tapped, dismissed (back key) report back. */
    fun dialog(activity: Activity, onShow: () -> Unit, onClick: () -> Unit, onClose: () -> Unit): Dialog =
        Dialog(activity).apply {
            setContentView(view(activity, "AD", onClick = onClick))
            setOnShowListener { onShow() }
            setOnDismissListener { onClose() }
            show()
        }
}
