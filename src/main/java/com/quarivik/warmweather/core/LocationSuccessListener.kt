package com.quarivik.warmweather.core

import android.animation.Animator

/** Dismisses the location dialog when the success animation ends, then removes itself (one per success). */
class LocationSuccessListener(private val dialog: LocationDialog) : Animator.AnimatorListener {
    override fun onAnimationEnd(animation: Animator) {
        animation.removeListener(this)
        if (dialog.isShowing) dialog.dismiss()
    }

    override fun onAnimationStart(animation: Animator) {}
    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
}
