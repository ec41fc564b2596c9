/*
 * Shows a bare fullscreen window that asks the system to dismiss the keyguard, then finishes
 * itself once its first frame is about to draw. It finishes at once for a plain lock screen, or
 * after one second when the keyguard is secure.
 */
package com.oh.app.common

import android.app.KeyguardManager
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity

class KeyguardDismissActivity : AppCompatActivity() {
    /**
     * Created without a looper argument on the main thread during construction, so finish is
     * posted to the main thread.
     */
    val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or WindowManager.LayoutParams.FLAG_FULLSCREEN)

        window.decorView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // The listener removes itself on its first call, so the finish is scheduled only
                // once.
                window.decorView.viewTreeObserver.removeOnPreDrawListener(this)
                // Wait longer before finishing when the keyguard is secure
                var keyguardSecure = false
                try {
                    val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager?
                    if (keyguardManager != null) {
                        keyguardSecure = keyguardManager.isKeyguardSecure
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Even with a 0 ms delay, finish is posted rather than called, so the current
                // frame still draws; returning true lets that draw go ahead.
                handler.postDelayed(Runnable { finish() }, if (keyguardSecure) 1000 else 0)
                return true
            }

        })
    }

}
