package com.oh.app.modules.smartlocker

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.MotionEvent
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.oh.app.common.KeyguardDismissActivity
import com.oh.app.modules.smartlocker.screen.HeaderView
import com.oh.app.modules.smartlocker.view.SlideFlashView

/** The smart locker shown over the keyguard after the screen goes off; a slide dismisses it. */
class SmartLockerActivity : AppCompatActivity() {
    lateinit var header: HeaderView
    lateinit var slideView: SlideFlashView
    private var downX = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        header = HeaderView(this)
        slideView = SlideFlashView(this)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            addView(header)
            addView(slideView)
        })
    }

    override fun onResume() {
        super.onResume()
        slideView.startFlash()
    }

    override fun onPause() {
        slideView.stopFlash()
        super.onPause()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> downX = event.x
            MotionEvent.ACTION_UP -> if (event.x - downX > resources.displayMetrics.widthPixels / 3) dismiss()
        }
        return true
    }

    fun dismiss() {
        startActivity(Intent(this, KeyguardDismissActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        sendBroadcast(Intent("app.intent.action.SMART_LOCKER_DISMISSED_1"))
        sendBroadcast(Intent("app.intent.action.SMART_LOCKER_DISMISSED_2"))
        finish()
    }
}
