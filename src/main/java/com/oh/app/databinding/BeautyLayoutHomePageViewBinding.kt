/*
 * Inflates the home page layout and keeps direct references to its refresh container, news list,
 * error panel, network hint and retry button. Each view is looked up by id once, at inflation.
 */
package com.oh.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.oh.app.R
import com.oh.app.main.home.view.CustomSwipeRefreshLayout
import com.quarivik.warmweather.core.NewsRecyclerView

class BeautyLayoutHomePageViewBinding(
    val root: View,
    val swipeRefreshLayout: CustomSwipeRefreshLayout,
    val recyclerView: NewsRecyclerView,
    val llError: View,
    val tvCheckNetwork: View,
    val btnRetry: View,
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): BeautyLayoutHomePageViewBinding {
            // The root is always inflated detached, so the attach step below is the only place it
            // joins the parent. It happens only when attachToParent is true and a parent exists.
            val root = inflater.inflate(R.layout.beauty_layout_home_page_view, parent, false)
            if (attachToParent) parent?.addView(root)
            // findViewById is called once per view. A missing id would hand null to a non-null
            // constructor parameter and throw right here.
            return BeautyLayoutHomePageViewBinding(root, root.findViewById(R.id.swipe_refresh_layout), root.findViewById(R.id.recycler_view),
                root.findViewById(R.id.ll_error), root.findViewById(R.id.tv_check_network), root.findViewById(R.id.btn_retry))
        }
    }
}
