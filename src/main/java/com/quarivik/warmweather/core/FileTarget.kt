package com.quarivik.warmweather.core

import java.io.File
import kotlin.io.FileSystemException

/**
 * A FileSystemException rooted at baseDir; rawName, when given, is passed through.
 */
class FileTarget(baseDir: File, sampleName: File? = null, rawName: String? = null)
    : FileSystemException(baseDir, null, rawName)
