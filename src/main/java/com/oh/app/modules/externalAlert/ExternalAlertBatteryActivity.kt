package com.oh.app.modules.externalAlert

import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.oh.ad.core.expressad.OhExpressAdView
import com.oh.app.ads.AdAnalytics
import com.quarivik.warmweather.core.AnalyticsReporter
import com.quarivik.warmweather.core.ChargingAdListener

/** Charging report shown when the screen turns on while charging, with its express ad. */
class ExternalAlertBatteryActivity : AppCompatActivity() {
    lateinit var levelView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val battery = registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val level = battery?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        val scale = battery?.getIntExtra(BatteryManager.EXTRA_SCALE, 100) ?: 100
        levelView = TextView(this).apply {
            textSize = 20f
            text = if (level >= 0) "正在充电 ${level * 100 / scale}%" else "正在充电"
        }
        AnalyticsReporter.logEvent("chargingreport_viewed", null)
        val analytics = AdAnalytics("ExpressCharging", "ChargingReport")
        val adView = OhExpressAdView(this, "ExpressCharging").apply { setExpressAdViewListener(ChargingAdListener(analytics)) }
        val adContainer = FrameLayout(this).apply { addView(adView) }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            addView(levelView)
            addView(adContainer)
            addView(Button(this@ExternalAlertBatteryActivity).apply { text = "关闭"; setOnClickListener { finish() } })
        })
    }
}
