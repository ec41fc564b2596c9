package com.quarivik.warmweather.core

import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import java.util.TimerTask

/** Hourly work: refresh the current region's weather, then the notification, and offer a local push. */
class HourlyTask : TimerTask() {
    override fun run() {
        val context = AppContextHolder.getAppContext()
        val region = RegionHolder.getCurrentRegion()
        if (region != null) {
            val loader = WeatherRepository.Loader()
            loader.load(region.id, object : WeatherRepository.Callback {
                override fun onSuccess() {
                    loader.release()
                    val provider = DaemonManager.param?.notificationProvider ?: return
                    provider.getNotification()?.let { NotificationManagerCompat.from(context).notify(provider.getNotificationId(), it) }
                }

                override fun onFailure() {
                    loader.release()
                }
            })
        }
        context.sendBroadcast(Intent(context, LocalPushReceiver::class.java))
    }
}
