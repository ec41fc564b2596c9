package com.quarivik.warmweather.cn

import android.view.View

/** Runs the action of the module at [position]. */
class ItemClickListener(val adapter: ProfilePresenter.ModulesAdapter, val position: Int) : View.OnClickListener {
    override fun onClick(v: View?) = adapter.modules[position].action()
}

/** Runs the action of the setting at [position]. */
class SettingClickListener(val adapter: ProfilePresenter.SettingsAdapter, val position: Int) : View.OnClickListener {
    override fun onClick(v: View?) = adapter.settings[position].action()
}
