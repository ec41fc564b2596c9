/*
 * Locates the next delimiter character at or after a start index, returning its position paired
 * with a length of one.
 */
package com.quarivik.warmweather.core

class CharSequenceDelimiterFinder(private val delimiters: CharArray,
                                  private val ignoreCase: Boolean) : Function2<CharSequence, Int, Pair<Int, Int>?> {

    override fun invoke(charSequence: CharSequence, index: Int): Pair<Int, Int>? {
        var i: Int = charSequence.indexOfAny(delimiters, index, ignoreCase)
        // A negative index means no delimiter was found, reported as null.
        return if (i < 0) null else Pair(i, 1)
    }
}
