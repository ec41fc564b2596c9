/*
 * Counts how often one ad placement gets a chance, a view and a click, and reports each event to
 * AnalyticsReporter with both placement names and the count so far. Because it is Parcelable, the
 * names and the three counters can be passed between components in an Intent or Bundle and keep
 * counting from where they left off.
 */
package com.oh.app.ads

import android.os.Parcel
import android.os.Parcelable
import com.quarivik.warmweather.core.AnalyticsReporter

class AdAnalytics() : Parcelable {

    var adPlacement: String = ""
    var appPlacement: String = ""

    var chanceCount: Int = 0
    var viewedCount: Int = 0
    var clickedCount: Int = 0

    /**
     * The count is sent before it is incremented, so the first chance reports "0" and the second
     * "1"; logView and logClick follow the same pattern.
     */
    fun logChance() {
        AnalyticsReporter.logEvent("inner_app_ad_chance",
                                "placement", adPlacement,
                                "app_place", appPlacement,
                                "happen_count", chanceCount.toString())
        chanceCount += 1
    }

    fun logView() {
        AnalyticsReporter.logEvent("inner_app_ad_viewed",
                                "placement", adPlacement,
                                "app_place", appPlacement,
                                "happen_count", viewedCount.toString())
        viewedCount += 1
    }

    fun logClick() {
        AnalyticsReporter.logEvent("inner_app_ad_clicked",
                                "placement", adPlacement,
                                "app_place", appPlacement,
                                "happen_count", clickedCount.toString())
        clickedCount += 1
    }

    constructor(parcel: Parcel) : this() {
        // Null strings are read back as empty, and the read order must match writeToParcel
        // exactly.
        adPlacement = parcel.readString() ?: ""
        appPlacement = parcel.readString() ?: ""
        chanceCount = parcel.readInt()
        viewedCount = parcel.readInt()
        clickedCount = parcel.readInt()
    }

    constructor(adPlacement: String, appPlacement: String) : this() {
        this.adPlacement = adPlacement
        this.appPlacement = appPlacement
    }

    /**
     * Write order is the two strings, then the chance, viewed and clicked counts.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(adPlacement)
        parcel.writeString(appPlacement)
        parcel.writeInt(chanceCount)
        parcel.writeInt(viewedCount)
        parcel.writeInt(clickedCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR produces the static CREATOR field that Parcelable requires.
     */
    companion object CREATOR : Parcelable.Creator<AdAnalytics> {
        override fun createFromParcel(parcel: Parcel): AdAnalytics {
            return AdAnalytics(parcel)
        }

        override fun newArray(size: Int): Array<AdAnalytics?> {
            return arrayOfNulls(size)
        }
    }
}
