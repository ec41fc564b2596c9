package com.quarivik.warmweather.core

import kotlin.coroutines.CoroutineContext.Element
import kotlinx.coroutines.CoroutineDispatcher as ElementSubtype

internal object ElementCastFunction : (Element) -> ElementSubtype? {
    /**
     * Returns null instead of throwing when the element is not an ElementSubtype.
     */
    override fun invoke(o: Element): ElementSubtype? = o as? ElementSubtype
}
