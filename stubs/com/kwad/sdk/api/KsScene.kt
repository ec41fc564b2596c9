// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api); not the real SDK.
package com.kwad.sdk.api

class KsScene(val posId: Long, val adNum: Int, val width: Int) {
    class Builder(private val posId: Long) {
        private var count = 1
        private var widthPx = 0
        fun adNum(adNum: Int) = apply { count = adNum }
        fun width(width: Int) = apply { widthPx = width }
        fun build() = KsScene(posId, count, widthPx)
    }
}
