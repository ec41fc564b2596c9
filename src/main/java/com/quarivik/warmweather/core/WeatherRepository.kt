package com.quarivik.warmweather.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** What the screens use to load and read weather: a front of WeatherManager. */
object WeatherRepository {

    interface Callback {
        fun onSuccess()
        fun onFailure()
    }

    /** Rebuilds the cache from the stored JSON (works offline). */
    fun init() = WeatherManager.fetchAndNotify()

    /** Fetches the region's weather; the Deferred answers whether every save succeeded. */
    fun refresh(code: String) = WeatherManager.updateRegions(code)

    fun getWeatherData(code: String): WeatherData? = WeatherManager.regionCache[code]

    fun getUpdateTime(code: String) = KeyValueStore.getInstance("weather_load_config").getLong("${code}_LAST_UPDATE_TIME", 0L)

    /** Refreshes one region and answers its callback once, on the main thread, until released. */
    class Loader {
        private var listener: WeatherManager.WeatherListener? = null

        fun load(code: String, callback: Callback) {
            release()
            val started = System.currentTimeMillis()
            val l = object : WeatherManager.WeatherListener {
                fun answer(ok: Boolean) {
                    if (listener !== this) return
                    release()
                    if (ok) callback.onSuccess() else callback.onFailure()
                }

                // Any rebuild after this region's data was stamped carries it.
                override fun onUpdated() {
                    if (getWeatherData(code) != null && getUpdateTime(code) >= started) answer(true)
                }

                override fun onFailed() {}
            }
            listener = l
            WeatherManager.listeners[this] = l
            val result = refresh(code)
            CoroutineScope(Dispatchers.Main).launch {
                if (!runCatching { result.await() }.getOrDefault(false)) l.answer(false)
            }
        }

        fun release() {
            listener = null
            WeatherManager.listeners.remove(this)
        }
    }
}
