/*
 * Each time the scan animation ends, it restarts the animation while the ScanView is repeating.
 * Otherwise it cancels it, resets progress to 0, redraws and notifies the scan listener if one is
 * set.
 */
package com.quarivik.warmweather.core

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.oh.app.modules.clean.center.clean.ScanView

class ScanAnimatorListener(val view: ScanView) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator?) {
        if (view.repeating) {
            view.scanAnimator.start()
        } else {
            view.scanAnimator.cancel()
            view.progress = 0f
            view.invalidate()
            view.scanListener?.onScanFinished()
        }
    }
}
