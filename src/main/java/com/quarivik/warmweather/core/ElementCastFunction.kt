package com.quarivik.warmweather.core

import kotlin.coroutines.CoroutineContext.Element
import kotlinx.coroutines.CoroutineDispatcher

internal object ElementCastFunction : (Element) -> CoroutineDispatcher? {
    /**
     * Returns null instead of throwing when the element is not a CoroutineDispatcher.
     */
    override fun invoke(element: Element): CoroutineDispatcher? = element as? CoroutineDispatcher
}
