/*
 * Binds one news channel's title into a list row, drawn white with a visible indicator when
 * selected and dimmed with a hidden indicator otherwise. createViewHolder builds the row binding
 * from the inflated layout. bindViewHolder reads selected and channelName on every call, so
 * selected must change before the row is rebound.
 */
package com.quarivik.warmweather.core

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.R

internal class NewsTitleAdapter(private val context: Context, private val channelInfo: NewsChannel) : BaseItem() {

    class TitleViewHolder(val binding: LayoutNewsTitleItemBinding, adapter: Adapter<*>) : FlexibleViewHolder(binding.root, adapter, false)

    var selected = false

    /**
     * Every instance shares its class's hash, which stays consistent with the identity-based
     * equals below.
     */
    override fun hashCode(): Int = this::class.java.hashCode()

    // Convert View to ViewHolder, failing on the first missing child view
    override fun createViewHolder(rootView: View, adapter: Adapter<*>): RecyclerView.ViewHolder {
        // Holds the ID of the lookup being tried, so the thrown message names the first view that
        // was not found.
        var missingId = R.id.indicator_view
        val indicatorView = rootView.findViewById<View>(R.id.indicator_view)
        if (indicatorView != null) {
            missingId = R.id.title_label
            val titleLabel = rootView.findViewById<AppCompatTextView>(R.id.title_label)
            if (titleLabel != null) {
                // The root is cast to ConstraintLayout, so a layout with any other root type
                // throws here.
                return TitleViewHolder(LayoutNewsTitleItemBinding(rootView as ConstraintLayout, indicatorView, titleLabel), adapter)
            }
        }
        val resourceName = rootView.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    // Bind ViewHolder with Data
    override fun bindViewHolder(adapter: Adapter<*>, holder: RecyclerView.ViewHolder, position: Int, payload: List<Any?>?) {
        val titleHolder = holder as TitleViewHolder
        titleHolder.binding.titleLabel.text = channelInfo.channelName
        if (selected) {
            titleHolder.binding.titleLabel.setTextColor(ContextCompat.getColor(context, R.color.white_color))
            titleHolder.binding.indicatorView.visibility = View.VISIBLE
        } else {
            titleHolder.binding.titleLabel.setTextColor(ContextCompat.getColor(context, R.color.white_54_transparent))
            titleHolder.binding.indicatorView.visibility = View.INVISIBLE
        }
    }

    override fun getLayoutId() = R.layout.layout_news_title_item

    override fun equals(other: Any?) = other === this
}
