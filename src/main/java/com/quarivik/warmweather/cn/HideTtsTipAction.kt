package com.quarivik.warmweather.cn

import android.view.View
import com.quarivik.warmweather.core.RealtimeWeatherItem

/**
 * Hides the TTS tip of the realtime weather item.
 */
class HideTtsTipAction(
    val item: RealtimeWeatherItem,
    val holder: RealtimeWeatherItem.RealtimeViewHolder
) : () -> Unit {

    /**
     * Hides the tip view, then marks the tip shown for this item.
     */
    override fun invoke() {
        holder.binding.llTtsTip.visibility = View.GONE
        item.markTipShown()
    }

}
