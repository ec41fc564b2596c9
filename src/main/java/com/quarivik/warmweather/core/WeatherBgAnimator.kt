/*
 * Runnable that starts up to two looping Lottie background animations on a WeatherBgView, one per
 * lottie view, named by the weather style's lottieNames.
 */
package com.quarivik.warmweather.core

import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.oh.app.main.home.view.WeatherBgView

class WeatherBgAnimator(
  private val view: WeatherBgView,
  private val weatherState: WeatherStyle
) : Runnable {

  override fun run() {
    (0 until 2).forEach {
      val lottieView: LottieAnimationView = when (it) {
        0    -> view.binding.lottieView1
        else -> view.binding.lottieView2
      }
      // Slots without a name are hidden; e.g. a single name plays in lottieView1 and hides
      // lottieView2.
      if (it >= weatherState.lottieNames.size) {
        lottieView.visibility = View.GONE
        return@forEach
      }
      val lottieName = weatherState.lottieNames[it]
      // An unknown name leaves that view's visibility and animation untouched.
      if (lottieName == "unknown") {
        return@forEach
      }
      lottieView.visibility = View.VISIBLE
      // Each name maps to the lottie/<name>/ asset folder, as data.json plus its images subfolder.
      lottieView.setAnimation("lottie/$lottieName/data.json")
      lottieView.setImageAssetsFolder("lottie/$lottieName/images/")
      lottieView.repeatCount = LottieDrawable.INFINITE
      lottieView.playAnimation()
      view.addLottieView(lottieView)
    }
  }
}
