/*
 * Sends an ACTION_SWITCH_TAB broadcast asking for tab 1 and the sub-page chosen at construction,
 * using the context of the owner's layout.
 */
package com.quarivik.warmweather.core

import android.content.Context
import android.content.Intent
import android.view.View
import com.oh.app.main.home.view.Days15ForecastLayout

class TabSwitchClickListener(
    val owner: Days15ForecastLayout.Holder,
    val subPageIndex: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        val context: Context = owner.layout.getContext()
        val intent: Intent = Intent("ACTION_SWITCH_TAB").apply {
            // Tab index is fixed at 1; only the sub-page varies between listeners.
            putExtra("EXTRA_TAB_INDEX", 1)
            putExtra("EXTRA_SUB_PAGE_INDEX", subPageIndex)
        }
        context.sendBroadcast(intent)
    }
}
