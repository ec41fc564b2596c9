/*
 * Runs on a Timer thread and posts to the header's UI thread, refreshing it each tick or, once
 * isStopped, cancelling and clearing its timer.
 */
package com.quarivik.warmweather.core

import com.oh.app.modules.smartlocker.screen.HeaderView
import java.util.TimerTask

class HeaderRefreshTask(
  val header: HeaderView
) : TimerTask() {
  override fun run() {
    header.post {
      if (!header.isStopped) {
        header.refresh()
      } else {
        header.timer?.cancel()
        header.timer = null
      }
    }
  }
}
