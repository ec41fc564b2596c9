// Stand-in for the maker's ad library analytics hook (com.oh.ad.core.analytics); not the real library.
package com.oh.ad.core.analytics

interface IOhAdAnalytics {
    fun logEvent(event: String, vararg keyAndValue: String)
}
