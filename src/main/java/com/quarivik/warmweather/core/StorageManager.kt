package com.quarivik.warmweather.core

import com.oh.clean.data.AppStorageInfo
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

/** Results of the junk scan: the junk found per app and their total. */
class StorageManager {
    private val storageInfos = CopyOnWriteArrayList<AppStorageInfo>()
    private val totalSize = AtomicLong()

    fun getStorageInfos(): MutableList<AppStorageInfo> = storageInfos
    fun getTotalSize(): AtomicLong = totalSize

    fun refreshTotal() {
        JunkScanManager.junkSize.set(totalSize.get())
    }

    /** State 0 (not scanned) drops the results. */
    fun setScanState(state: Int) {
        if (state == 0) {
            storageInfos.clear()
            totalSize.set(0)
            refreshTotal()
        }
    }

    companion object {
        @JvmField
        val INSTANCE = StorageManager()
    }
}
