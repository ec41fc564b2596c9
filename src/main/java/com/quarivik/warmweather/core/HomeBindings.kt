/*
 * Each class holds typed references to the views of one home-tab layout, so callers look ids up
 * once rather than on every use. FragmentHomeBinding, BeautyLayoutHomeTtsBinding and
 * LayoutCarLimitTipBinding build themselves from an inflated or existing view. The other classes
 * have only a constructor, so whoever creates one must pass in views it has already found. None of
 * the classes holds state beyond these references.
 */
package com.quarivik.warmweather.core

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.viewpager.widget.ViewPager
import com.airbnb.lottie.LottieAnimationView
import com.oh.app.R
import com.oh.app.main.home.view.BeautyDays2ForecastLayout
import com.oh.app.main.home.view.BeautyTTSView
import com.oh.app.main.home.view.WeatherBgView
import com.oh.app.modules.constellation.ConstellationRatingView
import com.oh.app.modules.extremeday.BeautyExtremeDayView
import com.oh.app.view.TypefaceTextView

// Hand-written view bindings of the home tab (no binding generator in this build).

class FragmentHomeBinding(
    val root: View, val topArea: View, val backHomeLayout: View, val titleLayout: View, val ivShare: View, val ivMenu: View,
    val updateTipLayout: View, val mainViewPager: ViewPager, val pageIndicator: PageIndicatorView, val tvCurrentCity: TextView,
    val tvState: TextView, val weatherBgView: WeatherBgView, val ivStateProgress: ImageView,
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentHomeBinding {
            // The layout is always inflated unattached and added by hand afterwards, so the
            // returned root is the layout itself, not the parent. When attachToParent is true but
            // parent is null, it is simply left unattached.
            val root = inflater.inflate(R.layout.fragment_home, parent, false)
            if (attachToParent) parent?.addView(root)
            // The indicator has no XML constructor, so it is placed into its slot here.
            val indicator = PageIndicatorView(root.context)
            // The indicator becomes a child of the page_indicator FrameLayout, and the binding
            // refers to the indicator rather than to the frame.
            root.findViewById<FrameLayout>(R.id.page_indicator).addView(indicator)
            // The parameters are non-null Kotlin types, so an id missing from fragment_home makes
            // this construction throw instead of storing a null.
            return FragmentHomeBinding(root, root.findViewById(R.id.top_area), root.findViewById(R.id.back_home_layout),
                root.findViewById(R.id.title_layout), root.findViewById(R.id.iv_share), root.findViewById(R.id.iv_menu),
                root.findViewById(R.id.update_tip_layout), root.findViewById(R.id.main_view_pager), indicator,
                root.findViewById(R.id.tv_current_city), root.findViewById(R.id.tv_state), root.findViewById(R.id.weather_bg_view),
                root.findViewById(R.id.iv_state_progress))
        }
    }
}

/**
 * Has no factory: every view, including the custom ones, must be found and passed in by the
 * caller.
 */
class BeautyLayoutHomeRealtimePageItemBinding(
    val rootView: ConstraintLayout, val aqiEnterLayout: ConstraintLayout, val covidAqiFace: AppCompatImageView, val covidBrief: TextView,
    val covidEnterLayout: ConstraintLayout, val days2ForecastLayout: BeautyDays2ForecastLayout, val extremeDayView: BeautyExtremeDayView,
    val ivAqiFace: AppCompatImageView, val ivLunarFace: AppCompatImageView, val ivRainRadarDefault: ImageView, val ivStrangeBg: ImageView,
    val llTtsTip: LinearLayout, val lottieViewRadar: LottieAnimationView, val lunarEnterLayout: ConstraintLayout, val ttsView: BeautyTTSView,
    val tvAqiBrief: TextView, val tvBrief: TextView, val tvLunarBrief: TextView, val tvRainRadar: TextView,
    val tvTemperature: TypefaceTextView, val tvTemperatureSymbol: TypefaceTextView, val tvWeather: TextView,
)

/**
 * Wraps a view that already exists rather than inflating one. lottie_view must be present under
 * root.
 */
class BeautyLayoutHomeTtsBinding(val root: View, val lottieView: LottieAnimationView) {
    companion object {
        @JvmStatic
        fun bind(root: View) = BeautyLayoutHomeTtsBinding(root, root.findViewById(R.id.lottie_view))
    }
}

/**
 * The no-limit and has-limit labels are typed as plain View, since only their visibility is
 * reachable through this binding.
 */
class LayoutCarLimitTipBinding(val root: View, val tvNoLimit: View, val tvHasLimit: View, val tvLimitPlates: TextView) {
    companion object {
        @JvmStatic
        fun bind(root: View) = LayoutCarLimitTipBinding(root, root.findViewById(R.id.tv_no_limit), root.findViewById(R.id.tv_has_limit),
            root.findViewById(R.id.tv_limit_plates))
    }
}

/**
 * Constructor-only, like the other plain holders: the caller supplies both guideline and image
 * views.
 */
class BeautyLayoutHomeForecastDay40ItemBinding(
    val root: ConstraintLayout, val guideLine: Guideline, val ivDays40Arrow: AppCompatImageView, val layout1: ConstraintLayout,
    val layout2: ConstraintLayout, val leftImageView: AppCompatImageView, val rightImageView: AppCompatImageView,
    val titleLabel: AppCompatTextView, val tvDays40RainTrend: TextView, val tvDays40TemperatureTrend: TextView,
)

/**
 * The rating view is the custom ConstellationRatingView. All other fields are stock views.
 */
class LayoutConstellationBinding(
    val root: LinearLayout, val ivChooseConstellation: ImageView, val ivCover: ImageView, val ratingView: ConstellationRatingView,
    val tvConstellation: TextView, val tvConstellationDate: TextView, val tvGoToDetail: TextView, val tvLuckyColor: TextView,
    val tvLuckyConstellation: TextView, val tvLuckyNumber: TextView,
)

/**
 * indicatorView is a bare View, so only its generic properties are reachable here.
 */
class LayoutNewsTitleItemBinding(val root: ConstraintLayout, val indicatorView: View, val titleLabel: AppCompatTextView)
