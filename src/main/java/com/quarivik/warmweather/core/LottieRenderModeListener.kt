package com.quarivik.warmweather.core

import com.oh.app.permission.PermissionGuideActivity

class LottieRenderModeListener(private val activity: PermissionGuideActivity) : w2 {

    override fun a(composition: o2) {
        // Sets SOFTWARE render mode each time this callback fires with a composition.
        activity.lottieView.setRenderMode(c3.SOFTWARE)
    }
}
