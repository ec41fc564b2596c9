// Stand-in for the Baidu ad SDK (com.baidu.mobads.sdk.api); not the real SDK.
package com.baidu.mobads.sdk.api

class StyleParams(val titleFontColor: Int?, val brandFontColor: Int?) {
    class Builder {
        private var title: Int? = null
        private var brand: Int? = null
        fun setTitleFontColor(color: Int) = apply { title = color }
        fun setBrandFontColor(color: Int) = apply { brand = color }
        fun build() = StyleParams(title, brand)
    }
}
