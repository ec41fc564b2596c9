/*
 * When a banner page is clicked, shows that page's title in the holder's title view; every item at
 * a clicked position must be a BannerEntry, or the cast throws.
 */
package com.quarivik.warmweather.core

import android.view.View
import com.zhpan.bannerview.BannerViewPager

class BannerTitleBinder(val holder: BannerBindAction, val items: ArrayList<Any>) : BannerViewPager.OnPageClickListener {
  override fun onPageClick(page: View, position: Int) {
    holder.viewHolder.binding.tvTitle.text = (items[position] as BannerEntry).title
  }

}
