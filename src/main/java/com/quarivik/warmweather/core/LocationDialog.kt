/*
 * Shows a non-cancelable location dialog that switches between five screens chosen by an integer
 * state. Four view bindings are inflated once when the dialog is built. Each showState call swaps
 * the content view to one of them and wires that screen's buttons to the confirm and cancel
 * callbacks passed in. onCreate starts on the requesting screen with a transparent window
 * background, and show widens the window to three quarters of the display width.
 */
package com.quarivik.warmweather.core

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import com.airbnb.lottie.LottieDrawable
import com.oh.app.R

class LocationDialog(context: Context) : Dialog(context) {
    lateinit var locationingBinding: LocationingDialogBinding
    lateinit var failedWithoutWifiBinding: LocationFailedWithoutWifiDialogBinding
    lateinit var failedWithoutGpsBinding: LocationFailedWithoutGpsDialogBinding
    lateinit var retryBinding: LocationRetryDialogBinding

    /**
     * Inflating every binding up front lets showState switch screens without inflating again;
     * states 0 and 1 share locationingBinding.
     */
    init {
        locationingBinding = LocationingDialogBinding.inflate(layoutInflater)
        failedWithoutWifiBinding = LocationFailedWithoutWifiDialogBinding.inflate(layoutInflater)
        failedWithoutGpsBinding = LocationFailedWithoutGpsDialogBinding.inflate(layoutInflater)
        retryBinding = LocationRetryDialogBinding.inflate(layoutInflater)
    }

    /**
     * State 0 is requesting, 1 succeeded, 2 retry, 3 no Wi-Fi, 4 no GPS; any other value leaves
     * the current content unchanged. Only states 2 to 4 use confirm and cancel, and only state 1
     * uses poi, shown as the current location.
     */
    fun showState(
        state: Int,
        confirm: (() -> Unit)? = null,
        cancel: (() -> Unit)? = null,
        poi: String = ""
    ) {
        when (state) {
            // Requesting location
            0 -> {
                setContentView(locationingBinding.root)
                locationingBinding.llSuccessArea.visibility = View.GONE
                locationingBinding.bodyLabel.text = context.resources.getString(R.string.locationing)
                locationingBinding.lottieView.setAnimation("lottie/locationing/data.json")
                // The requesting animation loops without end; state 1 sets repeatCount back to 0
                // so the success animation plays once.
                locationingBinding.lottieView.repeatCount = LottieDrawable.INFINITE
                locationingBinding.lottieView.playAnimation()
            }

            // Location succeeded
            1 -> {
                setContentView(locationingBinding.root)
                locationingBinding.llSuccessArea.visibility = View.VISIBLE
                locationingBinding.bodyLabel.text =
                    context.resources.getString(R.string.location_success)
                locationingBinding.tvCurrentLocation.text = poi
                locationingBinding.lottieView.setAnimation("lottie/locationSuccess/data.json")
                locationingBinding.lottieView.repeatCount = 0
                locationingBinding.lottieView.playAnimation()
                // Clearing earlier listeners keeps repeated success calls from stacking more than
                // one LocationSuccessListener.
                locationingBinding.lottieView.removeAllAnimatorListeners()
                locationingBinding.lottieView.addAnimatorListener(
                    LocationSuccessListener(this)
                )
            }

            // Location failed, prompt to retry
            2 -> {
                setContentView(retryBinding.root)
                // A null callback leaves the button doing nothing.
                retryBinding.goButton.setOnClickListener { confirm?.invoke() }
                retryBinding.tvManually.setOnClickListener { cancel?.invoke() }
            }

            // Location failed without Wi-Fi
            3 -> {
                setContentView(failedWithoutWifiBinding.root)
                failedWithoutWifiBinding.goButton.setOnClickListener { confirm?.invoke() }
                failedWithoutWifiBinding.ivClose.setOnClickListener { cancel?.invoke() }
            }

            // Location failed without GPS
            4 -> {
                setContentView(failedWithoutGpsBinding.root)
                failedWithoutGpsBinding.goButton.setOnClickListener { confirm?.invoke() }
                failedWithoutGpsBinding.ivClose.setOnClickListener { cancel?.invoke() }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(locationingBinding.root)
        // With cancelling off, the back key and outside taps don't close the dialog; it closes
        // only when code dismisses it.
        setCancelable(false)
    }

    override fun show() {
        super.show()
        val width = context.resources.displayMetrics.widthPixels
        // Example: a 1080-pixel-wide display gives 810.0, which toInt turns into 810 pixels.
        val dialogWidth = width * 0.75
        val attributes = window?.attributes
        attributes?.let {
            it.width = dialogWidth.toInt()
            window?.attributes = it
        }
    }
}
