package com.quarivik.warmweather.core

/** A node of the city chooser tree: [value] is a province name (with [children]) or a Region. */
class RegionItem(val value: Any, val children: List<RegionItem> = emptyList())
