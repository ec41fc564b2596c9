package com.quarivik.warmweather.core

import android.view.View

/** The header's box: selects every app, or none when all are already selected. */
class CategoryFrameClickListener(private val adapter: Adapter<*>) : View.OnClickListener {
    override fun onClick(v: View?) {
        val selectAll = CpuDetailSelection.selectedItems.size != CpuDetailSelection.allItems.size
        CpuDetailSelection.allItems.forEach { CpuDetailSelection.setSelected(it.packageName, selectAll) }
        adapter.notifyDataSetChanged()
    }
}
