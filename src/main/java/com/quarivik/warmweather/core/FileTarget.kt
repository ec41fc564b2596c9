package com.quarivik.warmweather.core

import java.io.File
import kotlin.io.FileSystemException as FileBase

/**
 * A FileBase rooted at baseDir; rawName, when given, is passed through.
 */
class FileTarget(baseDir: File, sampleName: File? = null, rawName: String? = null)
    : FileBase(baseDir, null, rawName)
