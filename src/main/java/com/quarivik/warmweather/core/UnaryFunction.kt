/*
 * Functional interface from T to R; fun interface allows lambdas, and operator invoke allows call
 * syntax.
 */
package com.quarivik.warmweather.core

fun interface UnaryFunction<T, R> {
    operator fun invoke(arg: T): R
}
