/*
 * Loops the rain radar animation: each run advances the slider, wrapping 120 back to 0, shows the
 * matching frame and reposts itself after 80 ms.
 */
package com.quarivik.warmweather.core

import com.oh.app.modules.rainradar.RainRadarActivity

class RainRadarSliderRunnable(val activity: RainRadarActivity) : Runnable {
    override fun run() {
        if (activity.binding.slider.progress == 120) {
            activity.binding.slider.progress = 0
        } else {
            activity.binding.slider.progress =
                activity.binding.slider.progress + 1
        }
        // Six steps per frame, so progress 0 to 5 gives index 0 and progress 120 gives index 20.
        val currentIndex = (activity.binding.slider
            .progress / 6f).toInt()
        activity.overlay.setImage(activity.frameImages[currentIndex])
        activity.handler.postDelayed(this, 80)
    }
}
