package com.oh.app

import com.oh.stub.server.WeatherStubServer
import com.quarivik.warmweather.core.AesUtils
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** Shared test set-up: the stand-in weather server and settings that point the app at it. */
object TestEnv {
    val server: WeatherStubServer by lazy { WeatherStubServer.start(File("stubs/weather-sample")) }

    /** Replaces the app settings: the weather base at the stand-in server, plus [extra] (path "A/B/C" to value). */
    fun useStubServer(extra: Map<String, Any?> = emptyMap()) {
        AesUtils.config = null
        @Suppress("UNCHECKED_CAST")
        val tree = LinkedHashMap(AesUtils.config as Map<String, Any?>)
        put(tree, "Application/Weather/BaseUrl", server.getBaseUrl())
        extra.forEach { (path, value) -> put(tree, path, value) }
        AesUtils.config = tree
    }

    @Suppress("UNCHECKED_CAST")
    private fun put(tree: MutableMap<String, Any?>, path: String, value: Any?) {
        val keys = path.split("/")
        var node = tree
        for (key in keys.dropLast(1)) {
            val child = LinkedHashMap((node[key] as? Map<String, Any?>) ?: emptyMap())
            node[key] = child
            node = child
        }
        node[keys.last()] = value
    }

    /** Runs the main looper until [done] holds or [timeoutMs] passes; background threads keep working meanwhile. */
    fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }
}
