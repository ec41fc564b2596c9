package com.quarivik.warmweather.core

import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import java.util.TimerTask

/** Hourly work: refresh the toggle region's weather, then the notification, and offer a local push. */
class HourlyTask : TimerTask() {
    override fun run() {
        refreshNotification()
        val context = AppContextHolder.appContext
        context.sendBroadcast(Intent(context, LocalPushReceiver::class.java))
    }

    companion object {
        /** Loads the weather of the region the notification shows, then posts the notification again. */
        fun refreshNotification() {
            val region = RegionHolder.getToggleRegion() ?: return
            val loader = WeatherRepository.Loader()
            loader.load(region.id, object : WeatherRepository.Callback {
                override fun onSuccess() {
                    loader.release()
                    val provider = DaemonManager.param?.notificationProvider ?: return
                    provider.getNotification()?.let { NotificationManagerCompat.from(AppContextHolder.appContext).notify(provider.getNotificationId(), it) }
                }

                override fun onFailure() {
                    loader.release()
                }
            })
        }
    }
}
