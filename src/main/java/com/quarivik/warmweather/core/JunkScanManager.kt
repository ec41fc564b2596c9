/*
 * Measures and deletes the app's own cache folders. scan resets the callback and reports one
 * AppStorageInfo per non-empty folder. clean empties those folders, resets the scan state and
 * stores the session and time of the clean. recordScan stores the same two values for a scan.
 */
package com.quarivik.warmweather.core

import com.oh.clean.data.AppStorageInfo
import java.io.File
import java.util.concurrent.atomic.AtomicLong

/** Finds the app's junk (its cache folders) on the file system, sums it and cleans it. */
object JunkScanManager {
    val junkSize = AtomicLong()

    interface ScanCallback {
        fun onStorageInfoFound(info: AppStorageInfo)
        fun onScanReset()
    }

    /**
     * listOfNotNull drops the external cache folder when the platform returns none for it.
     */
    private fun junkDirs(): List<File> = AppContextHolder.appContext.let { listOfNotNull(it.cacheDir, it.externalCacheDir, it.codeCacheDir) }

    /**
     * Adds file lengths recursively. A folder whose listing fails counts as 0.
     */
    private fun sizeOf(file: File): Long = if (file.isDirectory) file.listFiles()?.sumOf { sizeOf(it) } ?: 0L else file.length()

    fun scan(callback: ScanCallback = StorageScanCallback()) {
        callback.onScanReset()
        val packageName = AppContextHolder.appContext.packageName
        for (dir in junkDirs()) {
            val size = sizeOf(dir)
            // Empty folders are not reported. Each report carries the app's own package name with
            // that folder's size.
            if (size > 0) callback.onStorageInfoFound(AppStorageInfo(packageName, size))
        }
    }

    fun recordScan() {
        KeyValueStore.getInstance("opt_junk_clean").apply {
            putInt("LAST_SCAN_SESSION_ID", AesUtils.getSessionId())
            putLong("LAST_SCAN_TIME", System.currentTimeMillis())
        }
    }

    fun refresh() {
        StorageManager.INSTANCE.refreshTotal()
    }

    /** Deletes the junk found and records the clean. */
    fun clean() {
        // Deletes each folder's contents but keeps the folder itself, so later scans still find
        // it.
        junkDirs().forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
        StorageManager.INSTANCE.setScanState(0)
        KeyValueStore.getInstance("opt_junk_clean").apply {
            putInt("LAST_CLEAN_SESSION_ID", AesUtils.getSessionId())
            putLong("LAST_CLEAN_TIME", System.currentTimeMillis())
        }
    }
}
