/*
 * Wraps inflated layouts in small classes that look up their child views by id once, so callers
 * reach those views as properties. Each class takes a root view. The profile page and the
 * update-checking dialog inflate their own layout through a companion inflate, while the list-item
 * classes only wrap an existing view through bind. Every lookup runs in the constructor, so a
 * layout that lacks one of the ids fails there, at the non-null assignment, rather than at first
 * use.
 */
package com.quarivik.warmweather.cn

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.R
import com.oh.app.main.forecast.views.MoonView

// Hand-written view bindings of the profile page and the forecast board.

class ProfileBinding(val root: ViewGroup) {
    val header: View = root.findViewById(R.id.header)
    val rvModules: RecyclerView = root.findViewById(R.id.rv_modules)
    val rvSettings: RecyclerView = root.findViewById(R.id.rv_settings)

    companion object {
        // When attach is true, inflate returns the parent rather than the layout root, so root is
        // then the parent and the lookups search beneath it.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            ProfileBinding(inflater.inflate(R.layout.fragment_profile, parent, attach) as ViewGroup)
    }
}

class UpdateAlertCheckingDialogBinding(val root: View) {
    companion object {
        /**
         * The layout is inflated with no parent, so the layout attributes on its root tag are not
         * applied.
         */
        fun inflate(inflater: LayoutInflater) =
            UpdateAlertCheckingDialogBinding(inflater.inflate(R.layout.update_alert_checking_dialog, null, false))
    }
}

class BeautyProfileModulesItemBinding(val root: View) {
    val ivIcon: ImageView = root.findViewById(R.id.iv_icon)
    val tvName: TextView = root.findViewById(R.id.tv_name)

    companion object {
        fun bind(view: View) = BeautyProfileModulesItemBinding(view)
    }
}

class BeautyProfileSettingsItemBinding(val root: View) {
    val ivIcon: ImageView = root.findViewById(R.id.iv_icon)
    val tvName: TextView = root.findViewById(R.id.tv_name)

    companion object {
        fun bind(view: View) = BeautyProfileSettingsItemBinding(view)
    }
}

class BeautyLayoutForecastBoardItemBinding(val root: View) {
    val tvAqi: TextView = root.findViewById(R.id.tv_aqi)
    val tvRainfall: TextView = root.findViewById(R.id.tv_rainfall)
    val tvHumidity: TextView = root.findViewById(R.id.tv_humidity)
    val tvWindDirection: TextView = root.findViewById(R.id.tv_wind_direction)
    val tvWindLevel: TextView = root.findViewById(R.id.tv_wind_level)
    val tvSun: TextView = root.findViewById(R.id.tv_sun)
    val tvMoon: TextView = root.findViewById(R.id.tv_moon)
    val moon: MoonView = root.findViewById(R.id.moon)

    companion object {
        fun bind(view: View) = BeautyLayoutForecastBoardItemBinding(view)
    }
}
