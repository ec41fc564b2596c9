/*
 * Advances a counted size on each animation frame toward the view's junkSize, taking a step picked
 * from the remaining gap. Near the target it ends the scanning state, clamps at junkSize and
 * cancels the animator when hasStorageInfo is false. The description is refreshed on every frame.
 */
package com.quarivik.warmweather.core

import android.animation.ValueAnimator

class ScanAnimationListener(val view: HomeCleanView) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The step grows with the size still left to count.
        val remaining = view.junkSize - view.storageSize
        // For example, 3,000 bytes left gives a 4,096 step, which overshoots and is clamped to
        // junkSize below.
        val next = view.storageSize + when {
            remaining < 1024L -> {
                100L
            }
            remaining < 1048576L -> {
                4096L
            }
            remaining < 1073741824L -> {
                4194304L
            }
            else -> {
                4294967296L
            }
        }

        view.storageSize = next
        // Within 512,000 of the target the scanning indicators stop, even before the count reaches
        // it.
        if (view.storageSize >= view.junkSize - 512000L) {
            if (view.storageSize > view.junkSize) {
                view.storageSize = view.junkSize
            }
            if (!view.hasStorageInfo) {
                view.scanView.scanning = false
                view.getCenterView().setScanning(false)
            }
        }
        if (view.storageSize >= view.junkSize) {
            view.storageSize = view.junkSize
            if (!view.hasStorageInfo) {
                view.sizeAnimator.cancel()
            }
        }
        view.updateDescription(view.storageSize)
    }
}
