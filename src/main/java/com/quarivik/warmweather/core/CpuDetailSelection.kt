package com.quarivik.warmweather.core

/** The CPU cooler's one selection: every listed app and the packages chosen among them. */
object CpuDetailSelection {
    val allItems = ArrayList<AppListItem>()
    val selectedPackages = LinkedHashSet<String>()
    val selectedItems: List<AppListItem> get() = allItems.filter { it.packageName in selectedPackages }

    fun setSelected(packageName: String, selected: Boolean) {
        if (selected) selectedPackages.add(packageName) else selectedPackages.remove(packageName)
    }
}

