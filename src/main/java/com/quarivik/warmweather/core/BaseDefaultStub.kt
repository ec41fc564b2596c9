/*
 * Open, empty subclass of EmptyBaseHolder that adds no members of its own.
 */
package com.quarivik.warmweather.core

open class BaseDefaultStub : EmptyBaseHolder() {

}
