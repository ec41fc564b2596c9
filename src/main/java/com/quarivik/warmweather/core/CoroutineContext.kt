/*
 * Models a context as a keyed set of elements in which each Element is a context holding only
 * itself. For an element, get returns it when the key matches, minusKey of its own key leaves the
 * empty context, and fold applies the operation once. plus folds the other context's elements onto
 * this one through CombineElements.
 */
package com.quarivik.warmweather.core

interface CoroutineContext {
    operator fun <E : Element> get(key: Key<E>): E?

    fun <R> fold(initial: R, operation: (R, Element) -> R): R

    operator fun plus(context: CoroutineContext): CoroutineContext

    fun minusKey(key: Key<*>): CoroutineContext

    interface Key<E : Element>

    interface Element : CoroutineContext {
        val key: Key<*>

        override fun <E : Element> get(key: Key<E>): E? =
            if (this.key == key) this as E else null

        override fun <R> fold(initial: R, operation: (R, Element) -> R): R =
            operation(initial, this)

        override fun minusKey(key: Key<*>): CoroutineContext =
            if (this.key == key) EmptyCoroutineContext else this

        override operator fun plus(context: CoroutineContext): CoroutineContext =
            if (context === EmptyCoroutineContext) {
                this
            } else {
                context.fold(this, CombineElements)
            }
    }
}
