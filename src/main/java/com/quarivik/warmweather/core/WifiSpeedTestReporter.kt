/*
 * Sorts the activity's measured download and upload speeds into labeled ranges and logs both as
 * one analytics event, skipping the report once the activity is finishing.
 */
package com.quarivik.warmweather.core

import com.oh.app.modules.wifisecurity.WifiSecurityTestSpeedActivity

class WifiSpeedTestReporter(private val activity: WifiSecurityTestSpeedActivity) : Function0<Unit> {
    // 报告 WIFI 测速结果
    override fun invoke() {
        if (!activity.isFinishing) {
            // The ranges join end to end in multiples of 1048576, so every value from 0 up falls
            // into exactly one of them. For example, 3,000,000 falls within 2097153..5242880 and
            // yields "2-5MB".
            val downloadSpeedEvent: String = when (activity.downloadSpeed) {
                in 0L..1048576L -> "0-1MB"
                in 1048576L + 1..1048576L * 2 -> "1-2MB"
                in 1048576L * 2 + 1..1048576L * 5 -> "2-5MB"
                in 1048576L * 5 + 1..1048576L * 50 -> "5-50MB"
                else -> ">50MB"
            }

            val uploadSpeedEvent: String = when (activity.uploadSpeed) {
                in 0L..1048576L -> "0-1MB"
                in 1048576L + 1..1048576L * 2 -> "1-2MB"
                in 1048576L * 2 + 1..1048576L * 5 -> "2-5MB"
                in 1048576L * 5 + 1..1048576L * 50 -> "5-50MB"
                else -> ">50MB"
            }

            AnalyticsReporter.logEvent("speedtest_anim_finished",
                    "downloadspeed", downloadSpeedEvent,
                    "uploadspeed", uploadSpeedEvent)
        }
    }
}
