/*
 * Zero-argument callback that closes the city manager activity's location-state dialog when
 * invoked.
 */
package com.quarivik.warmweather.core

import com.oh.app.modules.cityManager.CityManageActivity

class DismissLocationStateAction(private val activity: CityManageActivity) : Function0<Unit> {
    override fun invoke() {
        activity.dismissLocationStateDialog()
    }
}
