/*
 * A stateless singleton that resets the shared Meteor.instance each time it runs.
 */
package com.quarivik.warmweather.core

object ResetRunnable : Runnable {

    override fun run() {
        Meteor.reset(Meteor.instance)
    }
}
