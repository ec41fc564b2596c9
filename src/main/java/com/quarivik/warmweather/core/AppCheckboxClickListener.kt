/*
 * Toggles one app's membership in the shared CpuDetailSelection set when its row is clicked, swaps
 * that row's checkbox image to match, then has the adapter rebind its rows.
 */
package com.quarivik.warmweather.core

import android.view.View
import com.oh.app.R

class AppCheckboxClickListener(
        val appListItem: AppListItem,
        val viewHolder: AppListItem.CpuDetailViewHolder,
        val adapter: Adapter<*>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val packageName = appListItem.packageName
        if (CpuDetailSelection.selectedPackages.contains(packageName)) {
            CpuDetailSelection.setSelected(appListItem.packageName, false)
            viewHolder.checkState.setImageResource(R.drawable.svg_cpu_detail_item_unchecked_box)
        } else {
            CpuDetailSelection.setSelected(appListItem.packageName, true)
            viewHolder.checkState.setImageResource(R.drawable.svg_cpu_detail_item_checked_box)
        }
        // notifyDataSetChanged rebinds every row, not only the clicked one, so all rows are drawn
        // against the updated selection.
        adapter.notifyDataSetChanged()
    }
}
