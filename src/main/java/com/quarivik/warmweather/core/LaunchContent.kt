package com.quarivik.warmweather.core

import android.app.Activity

/** Content that may be shown at launch (MainActivity.handleIntent picks the heaviest valid one). */
interface ValidContentItem {
    fun isValid(): Boolean
    fun prepare()
    fun show(activity: Activity, listener: ContentListener)
    fun getEventName(): String
}

/** Passed to a shown launch content. */
open class ContentListener

/** Launch-content store and registry; no content type exists yet, so the registry starts empty. */
object ContentManager {
    val preferences: KeyValueStore by lazy { KeyValueStore.getInstance("launch_content") }
    val registry = Registry()

    class Registry {
        val contentWeightMap: MutableMap<String, Int> = HashMap()
        val registeredContentMap: MutableMap<String, ValidContentItem> = LinkedHashMap()
    }
}

/** Heaviest weight first; names without a weight count as 0. */
class WeightComparator(private val weights: Map<String, Int>) : Comparator<String> {
    override fun compare(a: String, b: String) = (weights[b] ?: 0).compareTo(weights[a] ?: 0)
}
