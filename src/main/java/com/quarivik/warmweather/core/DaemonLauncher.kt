package com.quarivik.warmweather.core

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper

/** Starts the keep-alive services of the :service, :assist and :partner processes. */
object DaemonLauncher {
    fun start() {
        val context = AppContextHolder.appContext
        for (service in listOf(DaemonService::class.java, AssistService::class.java, PartnerService::class.java)) {
            try {
                context.startService(Intent(context, service))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Keeps its process alive and, in :service (the process with the regions and weather), shows the
     * provider's notification in the foreground.
     */
    open class DaemonService : Service() {
        override fun onBind(intent: Intent?): IBinder? = null

        override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
            if (javaClass == DaemonService::class.java) {
                val param = DaemonManager.param
                val show = Runnable {
                    val provider = param?.notificationProvider ?: return@Runnable
                    provider.getNotification()?.let { startForeground(provider.getNotificationId(), it) }
                }
                if (param?.showNotificationDelay == true) Handler(Looper.getMainLooper()).postDelayed(show, 1000) else show.run()
            }
            return START_STICKY
        }
    }

    class AssistService : DaemonService()
    class PartnerService : DaemonService()
}
