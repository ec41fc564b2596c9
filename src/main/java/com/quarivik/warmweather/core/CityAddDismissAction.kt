/*
 * Wraps a CityAddActivity as a no-argument function that dismisses its location state dialog.
 */
package com.quarivik.warmweather.core

import com.oh.app.modules.cityManager.CityAddActivity

/**
 *
 * 添加城市弹窗隐藏函数
 */
internal class CityAddDismissAction(private val activity: CityAddActivity) : () -> Unit {
    override fun invoke() {
        activity.dismissLocationStateDialog()
    }

}
