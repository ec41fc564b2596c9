// Stand-in for the maker's ad library vendor configuration (com.oh.ad.core.base); not the real library.
package com.oh.ad.core.base

/** One vendor entry of a placement's ad config: [vendor] name and its option map (keys = property names). */
class VendorConfig(val vendor: String, val options: Map<String, Any?> = emptyMap()) {
    private fun text(key: String) = options[key]?.toString() ?: ""
    private fun number(key: String): Number = options[key] as? Number ?: text(key).toDoubleOrNull() ?: 0

    val placementId get() = text("placementId")
    val adFormat get() = text("adFormat")
    val expressWidth get() = number("expressWidth").toFloat()
    val expressHeight get() = number("expressHeight").toFloat()
    val adId get() = text("adId")
    val imageWidth get() = number("imageWidth").toInt()
    val imageHeight get() = number("imageHeight").toInt()
    val codeId get() = text("codeId")
    val rewardName get() = text("rewardName")
    val rewardAmount get() = number("rewardAmount").toInt()
    val type get() = text("type")
    val width get() = number("width").toInt()
    val height get() = number("height").toInt()
    val ksBannerId get() = text("ksBannerId")
    val widthScale get() = number("widthScale").toFloat()
    val posId get() = text("posId")
    val backgroundColor: String? get() = options["backgroundColor"]?.toString()
    val titleFontColor get() = text("titleFontColor")
    val brandFontColor get() = text("brandFontColor")
    val autoPlayMuted get() = options["autoPlayMuted"] as? Boolean ?: true

    override fun toString() = "VendorConfig($vendor, $options)"
}
