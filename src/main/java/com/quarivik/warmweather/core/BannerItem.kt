/*
 * Builds the home banner from settings. BannerItem reads a list of title maps once, when it is
 * constructed. On bind, it hides the row if the list is empty and otherwise hands the holder to
 * BannerBindAction. That action gives the pager one image page per entry, shows the first entry's
 * title, and installs a page-click listener that receives the same entries.
 */
package com.quarivik.warmweather.core

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import com.oh.app.R
import com.zhpan.bannerview.BannerViewPager

class BannerEntry(val title: String)

/** Banner carousel; its entries are the settings' `Application/Modules/Banner/Items` ([{Title}]); without any it collapses. */
class BannerItem(val context: Context) : BaseItem(), AdapterItem {
    /**
     * Read once per item, so a settings change only shows on a new BannerItem; an entry without
     * Title gets an empty title.
     */
    val entries: ArrayList<Any> = AesUtils.getConfigList(emptyList(), "Application", "Modules", "Banner", "Items")
        .mapTo(ArrayList()) { BannerEntry(MapUtils.optString(it, "", "Title")) }

    override fun getLayoutId() = R.layout.layout_home_banner_item
    override fun getItemType() = 8
    override fun createViewHolder(view: View, adapter: Adapter<*>): RecyclerView.ViewHolder = Holder(view, adapter)

    override fun bindViewHolder(adapter: Adapter<*>, holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        // The row is shown again whenever entries exist, since a recycled holder may have been
        // hidden before.
        holder.itemView.showRow(entries.isNotEmpty())
        if (entries.isNotEmpty()) BannerBindAction(holder as Holder, entries).invoke()
    }

    override fun equals(other: Any?) = other === this
    override fun hashCode() = System.identityHashCode(this)

    class Binding(val pager: BannerViewPager, val tvTitle: TextView)

    class Holder(view: View, adapter: Adapter<*>) : FlexibleViewHolder(view, adapter, false) {
        val binding = Binding(view.findViewById(R.id.banner_pager), view.findViewById(R.id.tv_title))
    }
}

/** Fills a banner holder: one page per entry, the first entry's title, a tapped page's title. */
class BannerBindAction(val viewHolder: BannerItem.Holder, private val entries: ArrayList<Any>) : () -> Unit {
    override fun invoke() {
        val pager = viewHolder.binding.pager
        // A new adapter is set on each bind; the pages hold no per-entry data, so every page shows
        // the same drawable.
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = entries.size
            override fun isViewFromObject(view: View, obj: Any) = view === obj
            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                ImageView(container.context).apply {
                    setImageResource(R.drawable.home_banner_page)
                    scaleType = ImageView.ScaleType.FIT_XY
                    container.addView(this)
                }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
        }
        pager.setOnPageClickListener(BannerTitleBinder(this, entries))
        // entries[0] exists because bindViewHolder calls this only when entries is not empty, and
        // the cast holds because every entry is built as a BannerEntry.
        viewHolder.binding.tvTitle.text = (entries[0] as BannerEntry).title
    }
}
