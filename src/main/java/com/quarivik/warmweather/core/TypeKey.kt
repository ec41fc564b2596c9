package com.quarivik.warmweather.core

import kotlin.coroutines.CoroutineContext.Element
import kotlin.coroutines.CoroutineContext.Key

// Keeps the topmost base key when keys are nested
abstract class TypeKey<B : Element, E : B>(baseKey: Key<B>, private val safeCast: (Element) -> E?) : Key<E> {
    /**
     * Unwraps a nested TypeKey, so this baseKey is always a plain Key.
     */
    private val baseKey: Key<*> = if (baseKey is TypeKey<*, *>) baseKey.baseKey else baseKey
}
