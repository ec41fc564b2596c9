/*
 * Tests the entry screen with a paused main looper and a paused Choreographer, so time moves only
 * when a test idles. One test covers a normal launch: splash visibility, the single clickable
 * terms link, the splash timer not counting paused time, and the hand-off to MainActivity with its
 * extras, the finish and the finished broadcast. The other starts MainActivity cold with jump
 * extras, follows its hand-off to the entry screen and back, and checks the extras are carried
 * over and the waiting main screen loads its interstitial.
 */
package com.oh.app.enter

import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.oh.app.R
import com.oh.app.TestEnv
import com.oh.app.main.MainActivity
import com.oh.app.modules.aboutwe.TermsOfServiceActivity
import com.quarivik.warmweather.core.RegionHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EnterActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestEnv.useStubServer()
        // Paused so frame callbacks run only when the test advances the clock.
        ShadowChoreographer.setPaused(true)
        // Each test starts from the same current region.
        RegionHolder.init()
        RegionHolder.setCurrentRegion(RegionHolder.findById("101010100")!!)
    }

    /**
     * Advances the paused main looper's clock by ms, running each task that comes due.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun launcherShowsSplashAndTermsThenOpensMain() {
        val controller = Robolectric.buildActivity(EnterActivity::class.java).setup()
        val enter = controller.get()
        val splash = enter.findViewById<DynamicSplashImageView>(R.id.splash_image)
        // Shown only on a listed date, with that date's art.
        assertEquals(splash.drawable != null, splash.visibility == View.VISIBLE)

        val terms = enter.findViewById<TextView>(R.id.tv_terms)
        val text = terms.text as Spanned
        // single() fails unless the terms text holds exactly one clickable span.
        val span = text.getSpans(0, text.length, ClickableSpan::class.java).single()
        assertEquals(enter.getString(R.string.enter_terms_link), text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString())
        span.onClick(terms)
        assertEquals(TermsOfServiceActivity::class.java.name, shadowOf(enter).nextStartedActivity.component!!.className)

        // Time in the background does not count towards the splash.
        controller.pause()
        // Twice the splash time passes while paused and no activity may start, showing paused time
        // is not counted.
        idle(EnterActivity.SPLASH_MILLIS * 2)
        assertNull(shadowOf(enter).nextStartedActivity)
        controller.resume()
        // One full splash period after resuming is enough to reach the main screen.
        idle(EnterActivity.SPLASH_MILLIS)

        val main = shadowOf(enter).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertTrue(main.getBooleanExtra("EXTRA_KEY_IS_FROM_ENTER", false))
        assertTrue(main.getBooleanExtra("EXTRA_KEY_IS_ENTER_INSTERSTITIAL", false))
        assertTrue(enter.isFinishing)
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == EnterActivity.ACTION_ENTER_ACTIVITY_FINISHED })
    }

    @Test
    fun jumpIntentGoesThroughEntryBackToMain() {
        // A cold start of MainActivity with a jump is handed to the entry screen first.
        val jump = Intent().putExtra("EXTRA_KEY_JUMP_TO_MODULE", "Days15").putExtra("EXTRA_KEY_ENTRY_NAME", "LocalPush")
        val main = Robolectric.buildActivity(MainActivity::class.java, jump).setup().get()
        val toEnter = shadowOf(main).nextStartedActivity
        assertEquals(EnterActivity::class.java.name, toEnter.component!!.className)

        val enter = Robolectric.buildActivity(EnterActivity::class.java, toEnter).setup().get()
        idle(EnterActivity.SPLASH_MILLIS)
        val back = shadowOf(enter).nextStartedActivity
        assertEquals(MainActivity::class.java.name, back.component!!.className)
        assertEquals("Days15", back.getStringExtra("EXTRA_KEY_JUMP_TO_MODULE"))
        assertEquals("LocalPush", back.getStringExtra("EXTRA_KEY_ENTRY_NAME"))
        assertTrue(back.getBooleanExtra("EXTRA_KEY_IS_FROM_ENTER", false))
        // The default is true, so this passes only if the extra is present and false.
        assertFalse(back.getBooleanExtra("EXTRA_KEY_IS_ENTER_INSTERSTITIAL", true))
        // With CLEAR_TOP, Android brings back the MainActivity already in the task instead of
        // stacking another.
        assertTrue(back.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        // The waiting main screen hears the entry screen finish and shows its interstitial.
        assertTrue(TestEnv.waitUntil(5_000) { idle(50); main.interstitialAd != null })
    }
}
