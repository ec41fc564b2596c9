package com.quarivik.warmweather.core

import java.io.File
import kotlin.io.FileSystemException

/**
 * Passes the file, the optional second file and the reason straight to FileSystemException.
 */
class TempFileStore(file: File, other: File?, reason: String?) : FileSystemException(file, other, reason)
