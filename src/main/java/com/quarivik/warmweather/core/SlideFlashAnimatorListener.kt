/*
 * Restarts the flash view's animator one second after each run ends, for as long as the view
 * reports it is still flashing.
 */
package com.quarivik.warmweather.core

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.oh.app.modules.smartlocker.view.SlideFlashView

internal class SlideFlashAnimatorListener(private val flashView: SlideFlashView) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        if (flashView.isFlashing) {
            flashView.postDelayed({
                flashView.flashAnimator.start()
            }, 1000)
        }
    }
}
