/*
 * Draws the header row of the CPU detail list, whose three-state checkbox mirrors the selection
 * held in CpuDetailSelection. On each bind it compares the selected count with the total to pick a
 * state, then puts a CategoryFrameClickListener on the checkbox container.
 */
package com.quarivik.warmweather.core

import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.R
import com.oh.app.view.ThreeStateView

internal class CpuDetailCategoryItem : BaseItem() {

    override fun getLayoutId(): Int = R.layout.item_layout_cpu_detail_category

    override fun createViewHolder(view: View, adapter: Adapter<*>?): RecyclerView.ViewHolder {
        return CpuDetailCategoryViewHolder(view, adapter)
    }

    override fun bindViewHolder(adapter: Adapter<*>, holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        holder as CpuDetailCategoryViewHolder
        // State follows how many of all items are selected: none, all or some
        val selectedSize = CpuDetailSelection.selectedItems.size
        when {
            // With 5 items, 0 selected gives state 1, 5 selected gives 0 and 3 selected gives 2.
            // If allItems is empty, state 1 still wins because this branch is checked first.
            selectedSize == 0 -> holder.threeStateView.setState(1)
            selectedSize == CpuDetailSelection.allItems.size -> holder.threeStateView.setState(0)
            else -> holder.threeStateView.setState(2)
        }

        // Each bind sets a new listener, which replaces the one left by an earlier bind of this
        // holder.
        holder.checkboxContainer.setOnClickListener(CategoryFrameClickListener(adapter))
    }

    class CpuDetailCategoryViewHolder(
            view: View,
            adapter: Adapter<*>?
    ) : FlexibleViewHolder(view, adapter, false) {
        val threeStateView: ThreeStateView = view.findViewById(R.id.three_state_view)
        val checkboxContainer: FrameLayout = view.findViewById(R.id.checkbox_container)
    }

    override fun hashCode(): Int {
        return super.hashCode() * 17
    }

    override fun equals(other: Any?): Boolean {
        // Identity equality keeps every header instance distinct from every other.
        return this === other
    }

}
