/*
 * Gives typed access to the views of four location-dialog layouts. Each binding's companion
 * inflate creates its layout with no parent, and the constructor looks up every child by id once.
 * The failure and retry bindings share the id go_button, but each finds it only within its own
 * layout.
 */
package com.quarivik.warmweather.core

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.oh.app.R

// Hand-written view bindings of the location state dialog's layouts.
class LocationingDialogBinding(val root: View) {
    /**
     * Each id must exist in root: a missing view makes findViewById return null, and assigning
     * that to a non-null property throws here.
     */
    val llSuccessArea: View = root.findViewById(R.id.ll_success_area)
    val bodyLabel: TextView = root.findViewById(R.id.body_label)
    val tvCurrentLocation: TextView = root.findViewById(R.id.tv_current_location)
    val lottieView: LottieAnimationView = root.findViewById(R.id.lottie_view)

    companion object {
        // Inflated with a null parent, so the root's XML layout params are not applied until
        // whoever shows it adds the view.
        @JvmStatic fun inflate(inflater: LayoutInflater) = LocationingDialogBinding(inflater.inflate(R.layout.locationing_dialog, null))
    }
}

/**
 * Same two ids as the GPS variant; only the layout file differs.
 */
class LocationFailedWithoutWifiDialogBinding(val root: View) {
    val goButton: View = root.findViewById(R.id.go_button)
    val ivClose: View = root.findViewById(R.id.iv_close)

    companion object {
        @JvmStatic fun inflate(inflater: LayoutInflater) = LocationFailedWithoutWifiDialogBinding(inflater.inflate(R.layout.location_failed_without_wifi_dialog, null))
    }
}

class LocationFailedWithoutGpsDialogBinding(val root: View) {
    val goButton: View = root.findViewById(R.id.go_button)
    val ivClose: View = root.findViewById(R.id.iv_close)

    companion object {
        @JvmStatic fun inflate(inflater: LayoutInflater) = LocationFailedWithoutGpsDialogBinding(inflater.inflate(R.layout.location_failed_without_gps_dialog, null))
    }
}

/**
 * Retry dialog: go_button plus tv_manually instead of a close icon.
 */
class LocationRetryDialogBinding(val root: View) {
    val goButton: View = root.findViewById(R.id.go_button)
    val tvManually: View = root.findViewById(R.id.tv_manually)

    companion object {
        @JvmStatic fun inflate(inflater: LayoutInflater) = LocationRetryDialogBinding(inflater.inflate(R.layout.location_retry_dialog, null))
    }
}
