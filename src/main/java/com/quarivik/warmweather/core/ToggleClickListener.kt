/*
 * Flips the owner's expanded flag before asking it to redraw the given row, so the update sees the
 * new state.
 */
package com.quarivik.warmweather.core

import android.view.View

class ToggleClickListener(
    val owner: CityRankItem,
    val item: CityRankItem.ItemHolder
) : View.OnClickListener {
    override fun onClick(v: View) {
        owner.expanded = !owner.expanded
        owner.updateExpandState(item)
    }
}
