/*
 * Draws the home screen background: a top-to-bottom gradient for the weather, two Lottie layers
 * that WeatherBgAnimator fills later, and a black overlay whose opacity follows scroll progress.
 * showWeather resets the layers and posts the animator. Started layers are registered through
 * addLottieView, so the next weather change can stop them. Repeating the shown weather does
 * nothing.
 */
package com.oh.app.main.home.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.quarivik.warmweather.core.NewWeatherType
import com.quarivik.warmweather.core.WeatherBgAnimator
import com.quarivik.warmweather.core.WeatherDescriptionProvider

/** Home background: the weather's gradient, up to two Lottie layers and a dark foreground that grows on scroll. */
class WeatherBgView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    class Binding(val lottieView1: LottieAnimationView, val lottieView2: LottieAnimationView)

    val binding = Binding(LottieAnimationView(context), LottieAnimationView(context))
    /**
     * Starts fully transparent, so the background shows undimmed until progress is set.
     */
    private val foregroundView = View(context).apply { setBackgroundColor(Color.BLACK); alpha = 0f }
    /**
     * The layers currently running, stopped on the next weather change.
     */
    private val playing = ArrayList<LottieAnimationView>()
    private var shownType: NewWeatherType? = null

    init {
        addView(binding.lottieView1, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(binding.lottieView2, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Added last, so the overlay is drawn above both Lottie layers.
        addView(foregroundView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** 0 = clear, 1 = darkest (40 % black). */
    fun setForegroundProgress(progress: Float) {
        // Example: progress 0.5 gives alpha 0.2. Values outside 0..1 are clamped first.
        foregroundView.alpha = progress.coerceIn(0f, 1f) * 0.4f
    }

    /** Sets the weather's background and layers; the same weather again changes nothing. */
    fun showWeather(type: NewWeatherType) {
        // Comparing with the last type skips rebuilding the gradient and restarting the
        // animations.
        if (type == shownType) return
        shownType = type
        val style = WeatherDescriptionProvider.getWeatherStyle(type)
        background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(ContextCompat.getColor(context, style.bgTopResId), ContextCompat.getColor(context, style.bgBottomResId)))
        // Stops every registered layer and forgets it before the new weather's layers start.
        playing.forEach { it.cancelAnimation() }
        playing.clear()
        // Both layers are hidden; the posted animator decides which to show again.
        binding.lottieView1.visibility = View.GONE
        binding.lottieView2.visibility = View.GONE
        // Posted to the view's queue, so it runs after this call returns rather than inside it.
        post(WeatherBgAnimator(this, style))
    }

    /** Keeps a started layer so the next weather can stop it. */
    fun addLottieView(view: LottieAnimationView) {
        // Registering the same view twice keeps a single entry.
        if (view !in playing) playing.add(view)
    }
}
