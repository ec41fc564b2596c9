package com.quarivik.warmweather.core

import android.app.Activity
import android.view.ViewGroup
import com.oh.ad.core.base.OhAdError
import com.oh.ad.core.base.VendorConfig

/**
 * Base of the vendor adapters. The ad library calls [load]; the adapter loads from its SDK and
 * answers once, on the main thread, through [notifySuccess] or [notifyFailure].
 */
abstract class AdAdapter(val vendorConfig: VendorConfig) {
    interface Listener {
        fun onAdLoaded(adapter: AdAdapter, ads: List<Any>)
        fun onAdFailed(adapter: AdAdapter, code: Int, error: OhAdError)
    }

    var listener: Listener? = null
    private var answered = false

    fun load(count: Int, activity: Activity?, container: ViewGroup?, listener: Listener) {
        this.listener = listener
        answered = false
        loadAd(count, activity, container)
    }

    abstract fun loadAd(count: Int, activity: Activity?, container: ViewGroup?)

    open fun release() {}

    fun notifySuccess(ads: List<Any>) {
        if (answered) return
        answered = true
        listener?.onAdLoaded(this, ads)
    }

    fun notifyFailure(code: Int, error: OhAdError) {
        if (answered) return
        answered = true
        listener?.onAdFailed(this, code, error)
    }
}
