/*
 * Acts as a one-shot WeatherRepository.Callback: either outcome releases the loader it was given.
 * On success it builds a notification from the cached weather of the region and posts it under a
 * fixed id. It then records the push time and bumps the count for today's AM or PM half.
 */
package com.quarivik.warmweather.core

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.oh.app.R
import com.oh.app.repositories.region.Region

/** Shows the local push for the region once its weather is loaded, and records the push. */
class LocalPushWeatherCallback(private val loader: WeatherRepository.Loader, private val region: Region,
                               private val dayPeriod: Int) : WeatherRepository.Callback {
    override fun onSuccess() {
        loader.release()
        val context = AppContextHolder.appContext
        // With no cached data it returns after releasing the loader, so nothing is shown or
        // counted.
        val data = WeatherRepository.getWeatherData(region.id) ?: return
        val today = data.days2Forecast.firstOrNull()
        // For example, keyword "多云" with today at 18 and 26 gives "多云 18~26°"; a missing part is
        // dropped, and both missing leave empty text.
        val text = listOfNotNull(data.realtime?.weatherType?.keyword,
            today?.let { "${it.minTemperature}~${it.maxTemperature}°" }).joinToString(" ")
        // The channel must exist on Android 8+ before notify.
        NotificationHelper.prepare()
        val notification = NotificationCompat.Builder(context, NotificationHelper.CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(region.name)
            .setContentText(text)
            .setAutoCancel(true)
            .setContentIntent(NotificationService.entryIntent(context, "LocalPush", 1))
            .build()
        // A fixed id means each new local push replaces the previous one.
        NotificationManagerCompat.from(context).notify(LOCAL_PUSH_NOTIFICATION_ID, notification)
        val countKey = LocalPushManager.getPushCountKey(dayPeriod)
        LocalPushManager.store.putLong("MMKV_KEY_LAST_PUSH", System.currentTimeMillis())
        // The key holds today's date and half-day, so a second PM push today stores 2, and
        // tomorrow starts again from 0.
        LocalPushManager.store.putInt(countKey, LocalPushManager.store.getInt(countKey, 0) + 1)
        AnalyticsReporter.logEvent("local_push_showed", null)
    }

    override fun onFailure() {
        loader.release()
    }

    companion object {
        const val LOCAL_PUSH_NOTIFICATION_ID = 860002
    }
}
