// Stand-in for the maker's clean library (com.oh.clean.data); not the real library.
package com.oh.clean.data

/** Junk found for one app: its package and the bytes it takes. */
data class AppStorageInfo(val packageName: String, val size: Long)
