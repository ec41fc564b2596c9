package com.quarivik.warmweather.core

import androidx.recyclerview.widget.RecyclerView

/** Shared news-feed items: every attached page list shows the cached items after its own ones. */
class NewsFeedManager private constructor() {
    class FeedCache {
        val items: MutableList<BaseItem> = ArrayList()
    }

    /** Appends the feed to the list's Adapter now and again after each full data-set change. */
    fun attach(recyclerView: RecyclerView) {
        @Suppress("UNCHECKED_CAST")
        val adapter = recyclerView.adapter as? Adapter<BaseItem> ?: return
        val append = Runnable {
            val missing = feedCache.items.filter { !adapter.contains(it) }
            if (missing.isNotEmpty()) adapter.addItems(adapter.itemCount, missing)
        }
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                recyclerView.post(append)
            }
        })
        recyclerView.post(append)
    }

    companion object {
        private val instance = NewsFeedManager()
        private val feedCache = FeedCache()

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun getFeedCache() = feedCache
    }
}
