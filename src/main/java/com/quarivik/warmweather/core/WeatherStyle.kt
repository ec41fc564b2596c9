/*
 * Holds a weather condition's display text, icon and background resource IDs, colours and Lottie
 * names.
 */
package com.quarivik.warmweather.core

data class WeatherStyle(
    val text: String, val iconResId: Int, val iconLargeResId: Int,
    val bgTopResId: Int, val bgBottomResId: Int,
    val bgTransientColor: Int, val navBarBgColor: Int,
    val lottieNames: Array<String>
) {

    /**
     * Prints lottieNames by content, because an array's default toString shows only its type and
     * hash.
     */
    override fun toString() =
        "WeatherStyle(text=$text, iconResId=$iconResId, iconLargeResId=$iconLargeResId" +
                ", bgTopResId=$bgTopResId, bgBottomResId=$bgBottomResId" +
                ", bgTransientColor=$bgTransientColor, navBarBgColor=$navBarBgColor" +
                ", lottieNames=${lottieNames.contentToString()})"


}
