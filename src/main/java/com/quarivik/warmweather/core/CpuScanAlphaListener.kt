/*
 * Copies each animation frame's value into the alpha of the activity's lottie view and its
 * desc_text_view label, so both fade together.
 */
package com.quarivik.warmweather.core

import android.animation.ValueAnimator
import android.widget.TextView
import com.oh.app.R
import com.oh.app.modules.cpucooler.CpuScanActivity

class CpuScanAlphaListener(private val activity: CpuScanActivity) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The animator must produce Float values; any other value type makes this cast throw
        // ClassCastException.
        val alpha = animation.animatedValue as Float
        activity.lottieView.alpha = alpha
        activity.findViewById<TextView>(R.id.desc_text_view).alpha = alpha
    }
}
