/*
 * On any received broadcast, registers appId with the held API, and does nothing while that API is
 * null.
 */
package com.quarivik.warmweather.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class WeChatRegisterReceiver(private val appId: String) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        WeChatApiHolder.api?.registerApp(appId)
    }
}
