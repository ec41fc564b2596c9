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

    /** True once the news (the news card, else the first feed item) has reached the top of the list. */
    fun isNewsOnTop(): Boolean {
        val first = getChildAt(0) ?: return false
        val items = (adapter as? eu.davidea.flexibleadapter.FlexibleAdapter<*>)?.currentItems ?: return false
        val feed = NewsFeedManager.getFeedCache().items
        val newsPosition = items.indexOfFirst { item -> item is NewsItem || feed.any { it === item } }
        val firstPosition = getChildAdapterPosition(first)
        return newsPosition >= 0 && (firstPosition > newsPosition || (firstPosition == newsPosition && first.top <= 0))
    }


    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
        val onTop = isNewsOnTop()
        if (onTop && !newsWasOnTop) newsPositionListener?.onNewsPositionChanged()
        newsWasOnTop = onTop
    }
}
