package com.quarivik.warmweather.core

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/** Page list whose last section is the news card; reports when that card reaches the top. */
class NewsRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
    private var newsPositionListener: NewsPositionListener? = null
    private var newsWasOnTop = false

    fun setNewsPositionListener(listener: NewsPositionListener?) {
        newsPositionListener = listener
    }

    /** True when the first visible child is the news card and its top is at or above the list top. */
    fun isNewsOnTop(): Boolean {
        val first = getChildAt(0) ?: return false
        return getChildViewHolder(first) is NewsItem.NewsViewHolder && first.top <= 0
    }

    fun shouldShowBackHome(): Boolean = isNewsOnTop()

    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
        val onTop = isNewsOnTop()
        if (onTop && !newsWasOnTop) newsPositionListener?.onNewsPositionChanged()
        newsWasOnTop = onTop
    }
}
