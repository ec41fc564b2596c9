package com.quarivik.warmweather.core

import com.oh.ad.core.base.VendorConfig

/**
 * A splash ad on screen. The SDK's splash events reach it through SplashAdListener, which holds a
 * [Holder.Item]; the host tells its [listener], and reports dismissal (skip or time over) once.
 */
class SplashAdHost(val vendorConfig: VendorConfig, var listener: Listener?) {
    interface Listener {
        fun onSplashClicked(ad: SplashAdHost)
        fun onSplashShown(ad: SplashAdHost)
        fun onSplashDismissed(ad: SplashAdHost)
    }

    private var dismissed = false

    inner class Holder {
        val outer get() = this@SplashAdHost

        inner class Item {
            val outer get() = this@Holder
        }
    }

    companion object {
        @JvmStatic
        fun handleClick(host: SplashAdHost, ad: SplashAdHost) {
            host.listener?.onSplashClicked(ad)
        }

        @JvmStatic
        fun handleShow(host: SplashAdHost, ad: SplashAdHost) {
            host.listener?.onSplashShown(ad)
        }

        @JvmStatic
        fun handleSkip(host: SplashAdHost, ad: SplashAdHost) {
            if (host.dismissed) return
            host.dismissed = true
            host.listener?.onSplashDismissed(ad)
        }
    }
}
