/*
 * Appends each found storage entry, adds its size to the running atomic total and refreshes; a
 * reset sets scan state to 0.
 */
package com.quarivik.warmweather.core

import com.oh.clean.data.AppStorageInfo

class StorageScanCallback : JunkScanManager.ScanCallback {
    override fun onStorageInfoFound(info: AppStorageInfo) {
        StorageManager.INSTANCE.getStorageInfos().add(info)
        StorageManager.INSTANCE.getTotalSize().addAndGet(info.size)
        StorageManager.INSTANCE.refreshTotal()
    }

    override fun onScanReset() {
        StorageManager.INSTANCE.setScanState(0)
    }
}
