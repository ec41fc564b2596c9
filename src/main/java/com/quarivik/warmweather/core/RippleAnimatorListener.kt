/*
 * Lowers a RippleView's animatingCount by one when an animation ends. The decrement is posted to
 * the view's own message queue.
 */
package com.quarivik.warmweather.core

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.oh.app.modules.clean.center.clean.RippleView

/**
 *
 * 动画监听器
 */
internal class RippleAnimatorListener(
    private val rippleView: RippleView
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator?) {
        rippleView.post {
            rippleView.animatingCount -= 1
        }
    }

}
