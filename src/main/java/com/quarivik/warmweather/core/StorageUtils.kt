package com.quarivik.warmweather.core

import android.content.Context
import android.os.Environment

object StorageUtils {
    /** Path of the internal data storage, or of the external storage when [internal] is false. */
    fun getStoragePath(context: Context, internal: Boolean): String =
        if (internal) Environment.getDataDirectory().path
        else (context.getExternalFilesDir(null)?.path ?: Environment.getExternalStorageDirectory().path)
}
