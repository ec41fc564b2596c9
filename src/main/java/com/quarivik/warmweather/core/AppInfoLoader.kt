/*
 * Fills the label and icon caches for a set of packages on a new background thread. Readers wait
 * on loadLatch, which that thread counts down after the last package, whether or not each lookup
 * succeeded.
 */
package com.quarivik.warmweather.core

import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch

/** Loads app labels and icons off the main thread; the latch reaches zero once all are cached. */
object AppInfoLoader {
    var loadLatch = CountDownLatch(1)
    val labelCache = ConcurrentHashMap<String, String>()
    val iconCache = ConcurrentHashMap<String, Drawable>()
    val systemPackageManager: PackageManager get() = AppContextHolder.appContext.packageManager

    fun loadIcon(packageName: String): Drawable? = try {
        systemPackageManager.getApplicationIcon(packageName).also { iconCache[packageName] = it }
    } catch (e: Exception) {
        null
    }

    fun load(packageNames: Collection<String>) {
        val latch = CountDownLatch(1)
        // Each call swaps in a fresh latch, so anyone who reads loadLatch after this call waits
        // for this run, while a waiter still holding an older latch is released by that older run.
        loadLatch = latch
        Thread {
            for (packageName in packageNames) {
                try {
                    val info = systemPackageManager.getApplicationInfo(packageName, 0)
                    labelCache[packageName] = systemPackageManager.getApplicationLabel(info).toString()
                    loadIcon(packageName)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            latch.countDown()
        }.start()
    }
}
