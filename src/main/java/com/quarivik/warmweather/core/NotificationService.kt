/*
 * buildNotification reads the toggle region and its cached realtime weather. It returns null when
 * no region exists, so callers must handle no notification. entryIntent is also used by the local
 * push, and it builds the PendingIntent that opens MainActivity with the module "Main" and a named
 * entry.
 */
package com.quarivik.warmweather.core

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.oh.app.R
import com.oh.app.main.MainActivity

/** Builds the persistent weather notification of the toggle region; tapping it opens the app with the "Toggle" entry. */
object NotificationService {
    var isEnabled = true

    fun buildNotification(): Notification? {
        val context = AppContextHolder.appContext
        val region = RegionHolder.getToggleRegion() ?: return null
        val realtime = WeatherRepository.getWeatherData(region.id)?.realtime
        return NotificationCompat.Builder(context, NotificationHelper.CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle("${region.name} ${realtime?.temperature ?: "--"}°")
            .setContentText(realtime?.weatherType?.keyword ?: "")
            .setOngoing(true)
            .setContentIntent(entryIntent(context, "Toggle", 0))
            .build()
    }

    fun entryIntent(context: Context, entryName: String, requestCode: Int): PendingIntent {
        val intent = Intent(context, MainActivity::class.java)
            .putExtra("EXTRA_KEY_JUMP_TO_MODULE", "Main")
            .putExtra("EXTRA_KEY_ENTRY_NAME", entryName)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // With FLAG_UPDATE_CURRENT, intents with the same request code share one PendingIntent and
        // take the latest extras, so the toggle uses 0 and the local push uses 1.
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }
}
