/*
 * On click, opens the speed test screen from the row view's context and logs an analytics event
 * with no parameters.
 */
package com.quarivik.warmweather.core

import android.content.Intent
import android.view.View
import com.oh.app.modules.wifisecurity.WifiSecurityTestSpeedActivity

internal class SpeedTestClickListener(private val holder: WifiSecurityItem.ViewHolder) : View.OnClickListener {

    override fun onClick(v: View) {
        holder.view.context.startActivity(
            Intent(holder.view.context,
                WifiSecurityTestSpeedActivity::class.java)
        )
        AnalyticsReporter.logEvent("wifisecurity_speedtestbutton_clicked", null)
    }
}
