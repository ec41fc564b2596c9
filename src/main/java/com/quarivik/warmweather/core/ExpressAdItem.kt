/*
 * Supplies a list item that hosts an express ad in a flexible RecyclerView adapter.
 * createViewHolder binds the two child views, builds one OhExpressAdView for the ExpressDay40
 * placement with a Day40ExpressAdListener over the binding, and adds it to ad_container, so the ad
 * lives with the holder and is not rebuilt on bind.
 */
package com.quarivik.warmweather.core

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.oh.ad.core.expressad.OhExpressAdView
import com.oh.app.R

class ExpressAdItem(private val context: Context) : BaseItem() {

  override fun getLayoutId(): Int {
    return R.layout.layout_day40_experss_item
  }

  /**
   * Hash follows the context while equality is identity, so items on one context share a hash yet
   * are never equal.
   */
  override fun hashCode(): Int {
    return context.hashCode()
  }

  override fun equals(other: Any?): Boolean {
    return other === this
  }

  override fun createViewHolder(view: View, adapter: Adapter<*>): RecyclerView.ViewHolder {
    // Binds the child views; the first one missing is reported by its resource name.
    var missingId = R.id.ad_bottom_offset
    val adBottomOffset = view.findViewById<View>(R.id.ad_bottom_offset)
    if (adBottomOffset != null) {
      missingId = R.id.ad_container
      val adContainer = view.findViewById<FrameLayout>(R.id.ad_container)
      if (adContainer != null) {
        val binding = LayoutDay40ExperssItemBinding(view as LinearLayout, adBottomOffset, adContainer)
        // Created once per view holder; bindViewHolder does no further work, so a recycled holder
        // keeps showing this same ad view.
        val adView = OhExpressAdView(context, "ExpressDay40").also {
          it.setExpressAdViewListener(Day40ExpressAdListener(binding))
        }
        binding.adContainer.addView(adView)
        return ExpressAdViewHolder(binding, adapter)
      }
    }
    val resourceName = view.resources.getResourceName(missingId)
    throw NullPointerException("Missing required view with ID: " + resourceName)
  }

  override fun bindViewHolder(adapter: Adapter<*>, holder: RecyclerView.ViewHolder, position: Int,
                              payloads: List<Any>) {
    // Only checks the holder type; a holder of any other type throws ClassCastException.
    holder as ExpressAdViewHolder
  }

  class ExpressAdViewHolder(
    binding: LayoutDay40ExperssItemBinding,
    adapter: Adapter<*>
  ) : FlexibleViewHolder(binding.root, adapter, false)
}
