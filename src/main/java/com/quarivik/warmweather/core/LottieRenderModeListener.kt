/*
 * Switches the guide screen's Lottie view to software rendering once a composition finishes
 * loading.
 */
package com.quarivik.warmweather.core

import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieOnCompositionLoadedListener
import com.airbnb.lottie.RenderMode
import com.oh.app.permission.PermissionGuideActivity

class LottieRenderModeListener(private val activity: PermissionGuideActivity) : LottieOnCompositionLoadedListener {

    override fun onCompositionLoaded(composition: LottieComposition) {
        // The render mode is set only when the load callback fires, not at construction.
        activity.lottieView.setRenderMode(RenderMode.SOFTWARE)
    }
}
