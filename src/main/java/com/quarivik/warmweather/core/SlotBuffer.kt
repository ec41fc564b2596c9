/*
 * A fixed-size nullable slot array with a cursor, tied to an owner context.
 */
package com.quarivik.warmweather.core

import kotlin.coroutines.CoroutineContext

internal class SlotBuffer(val owner: CoroutineContext, size: Int) {
    @JvmField
    var slots : Array<Any?> = arrayOfNulls(size)

    @JvmField
    var index: Int = 0
}
