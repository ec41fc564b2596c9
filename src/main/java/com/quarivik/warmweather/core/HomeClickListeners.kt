package com.quarivik.warmweather.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import com.oh.app.modules.calendar.LunarCalendarActivity
import com.oh.app.modules.cityManager.CityManageActivity
import com.oh.app.modules.covid.CovidActivity
import com.oh.app.modules.days40.Days40DetailActivity
import com.oh.app.modules.rainradar.RainRadarActivity
import com.oh.app.modules.share.ShareActivity

private fun Context.open(intent: Intent) {
    if (this !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
}

/** Asks MainActivity to show a tab (and, for the forecast tab, a day page). */
private fun Context.switchTab(tab: Int, subPage: Int = 0) =
    sendBroadcast(Intent("ACTION_SWITCH_TAB").putExtra("EXTRA_TAB_INDEX", tab).putExtra("EXTRA_SUB_PAGE_INDEX", subPage))

/** Home header buttons: 0 share, 1 back home, 2 city management, 3 menu. */
class HomeClickListener(private val code: Int, private val controller: HomeController) : View.OnClickListener {
    override fun onClick(v: View) {
        val activity = controller.activity
        when (code) {
            // The button is shown only when a share handler exists (HomeController); sharing is the share screen.
            0 -> activity.startActivity(Intent(activity, ShareActivity::class.java).putExtra("EXTRA_CURRENT_REGION", controller.getCurrentRegion()))
            1 -> controller.homePageAdapter.viewMap[controller.binding.mainViewPager.currentItem]?.let { page ->
                page.binding.recyclerView.scrollToPosition(0)
                page.recyclerScrollY = 0
                // After the scroll is laid out, the header sees the list at its top again.
                page.post { controller.updateTopAreaVisibility(); controller.updateTitleBarTint() }
            }
            2 -> activity.startActivity(Intent(activity, CityManageActivity::class.java).putExtra("extra_can_go_back", true))
            // The menu's target is not in the code; it opens the profile tab, where the app's modules and settings are.
            3 -> activity.switchTab(4)
        }
    }
}

/** Realtime card entries: 0 lunar calendar, 1 AQI tab, 2 epidemic page, 3 rain radar, 4 today's forecast. */
class RealtimeClickListener(private val code: Int, private val item: RealtimeWeatherItem) : View.OnClickListener {
    override fun onClick(v: View) {
        val context = item.context
        when (code) {
            0 -> context.open(Intent(context, LunarCalendarActivity::class.java))
            1 -> context.switchTab(2)
            2 -> context.open(Intent(context, CovidActivity::class.java))
            3 -> context.open(Intent(context, RainRadarActivity::class.java))
            4 -> context.switchTab(1, 1)
        }
    }
}

/** A tap on the TTS tip speaks the report as a tap on the TTS view does (which also hides the tip). */
class RealtimeTipClickListener(val item: RealtimeWeatherItem, val holder: RealtimeWeatherItem.RealtimeViewHolder) : View.OnClickListener {
    override fun onClick(v: View) {
        holder.binding.ttsView.onTtsClicked()
    }
}

/** Opens the 40-day detail with the card's region and days. */
class Days40ClickListener(private val item: Days40ForecastItem) : View.OnClickListener {
    override fun onClick(v: View) {
        item.context.open(Intent(item.context, Days40DetailActivity::class.java)
            .putExtra("EXTRA_REGION", item.region)
            .putExtra("EXTRA_DAYS40_DATA", item.dailyItems))
    }
}
