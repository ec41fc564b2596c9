/*
 * Shows the launch screen with a tappable terms link, then opens MainActivity and finishes itself
 * after 1.5 seconds of unbroken foreground time. The delay is posted in onResume and removed in
 * onPause, so leaving the screen restarts the full wait rather than resuming it. enterMain either
 * sends a forwarded intent back to MainActivity or starts MainActivity fresh. In both cases it
 * announces the finish with a broadcast limited to this package.
 */
package com.oh.app.enter

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.oh.app.R
import com.oh.app.main.MainActivity
import com.quarivik.warmweather.core.TermsClickableSpan

/** Launcher: splash art and terms for [SPLASH_MILLIS] of foreground time, then MainActivity. */
class EnterActivity : AppCompatActivity() {
    /**
     * Main-looper handler, so enterMain runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * A single Runnable instance, so removeCallbacks in onPause can match the one posted in
     * onResume.
     */
    private val enterMain = Runnable { enterMain() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enter)
        val link = getString(R.string.enter_terms_link)
        val text = getString(R.string.enter_terms, link)
        findViewById<TextView>(R.id.tv_terms).apply {
            this.text = SpannableString(text).apply {
                val start = text.indexOf(link)
                // The span covers the first occurrence of the link text, which requires the
                // formatted terms string to contain it.
                setSpan(TermsClickableSpan(this@EnterActivity), start, start + link.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            movementMethod = LinkMovementMethod.getInstance()
        }
    }

    override fun onResume() {
        super.onResume()
        // Posted again on every resume. For example, pausing at 1.2 s and coming back waits
        // another full 1500 ms.
        handler.postDelayed(enterMain, SPLASH_MILLIS)
    }

    override fun onPause() {
        super.onPause()
        // Cancels the pending jump so it never fires while the screen is in the background.
        handler.removeCallbacks(enterMain)
    }

    /**
     * A jump intent handed over by MainActivity goes back to that (existing) MainActivity, which
     * then shows its interstitial on the finish broadcast; a launcher start opens MainActivity with
     * the interstitial flag.
     */
    private fun enterMain() {
        val jump: Intent? = intent.getParcelableExtra(EXTRA_KEY_MAIN_INTENT)
        // Copying the forwarded intent keeps its extras and data. Only the target class and the
        // two flags below change.
        val main = (if (jump != null) Intent(jump) else Intent()).setClass(this, MainActivity::class.java)
            .putExtra("EXTRA_KEY_IS_FROM_ENTER", true)
            .putExtra("EXTRA_KEY_IS_ENTER_INSTERSTITIAL", jump == null)
        // CLEAR_TOP with SINGLE_TOP reaches an existing MainActivity instead of stacking a new
        // one.
        if (jump != null) main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(main)
        // setPackage keeps the broadcast inside this app's own receivers.
        sendBroadcast(Intent(ACTION_ENTER_ACTIVITY_FINISHED).setPackage(packageName))
        finish()
        // Called right after finish, so neither activity plays a transition animation.
        overridePendingTransition(0, 0)
    }

    companion object {
        const val EXTRA_KEY_MAIN_INTENT = "EXTRA_KEY_MAIN_INTENT"
        const val ACTION_ENTER_ACTIVITY_FINISHED = "ACTION_ENTER_ACTIVITY_FINISHED"
        const val SPLASH_MILLIS = 1500L
    }
}
