/*
 * Runs the app end to end under Robolectric with native graphics. It points settings at the stub
 * server, saves the region given by the region system property (with a default code) as listed and
 * current, starts the entry screen and drains its tasks until it starts the next activity, then
 * opens the main screen with that intent. Once the region's weather is cached it prints the
 * visible texts of both screens and draws the main screen into a PNG.
 */
package com.oh.app

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.oh.app.enter.EnterActivity
import com.oh.app.main.MainActivity
import com.quarivik.warmweather.core.RegionHolder
import com.quarivik.warmweather.core.WeatherRepository
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * The start command (README): runs the app under Robolectric with the stand-in weather server, follows the
 * entry screen to the main screen, prints the texts it shows and writes target/start-screen.png.
 * Not part of the test suite (its name does not end in Test); run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        TestEnv.useStubServer()
        println("Stand-in weather server: " + TestEnv.server.getBaseUrl())
        // The !! fails with a NullPointerException when the region property names an unknown code.
        val region = RegionHolder.findById(System.getProperty("region", "101010100"))!!
        RegionHolder.addRegion(region)
        RegionHolder.setCurrentRegion(region)

        val enter = Robolectric.buildActivity(EnterActivity::class.java).setup().get()
        var next = shadowOf(enter).nextStartedActivity
        val end = System.currentTimeMillis() + 10_000
        // Runs UI tasks, delayed ones included, until the entry screen starts something or ten
        // seconds pass; next!! below fails if nothing was started.
        while (next == null && System.currentTimeMillis() < end) {
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks()
            next = shadowOf(enter).nextStartedActivity
        }
        println("Entry screen: " + texts(enter.window.decorView).joinToString(" | "))
        val main = Robolectric.buildActivity(MainActivity::class.java, next!!).setup().get()
        TestEnv.waitUntil(15_000) { WeatherRepository.getWeatherData(region.id) != null }
        // The condition is always false, so this only runs the main looper for about a second to
        // let the screen settle.
        TestEnv.waitUntil(1_000) { false }
        println("Main screen: " + texts(main.window.decorView).joinToString(" | "))
        println("PNG: " + snapshot(main, File("target/start-screen.png")).absolutePath)
    }

    /**
     * Depth-first; a view that is not VISIBLE hides its whole subtree, and blank texts are
     * dropped.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun snapshot(activity: Activity, file: File): File {
        val root = activity.window.decorView
        // Width and height are raised to at least 1, because createBitmap rejects zero sizes, as
        // on a view that was never laid out.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
