package com.quarivik.warmweather.core

import java.io.File
import kotlin.io.FileSystemException as BaseFileException

/**
 * Passes the file, the optional second file and the reason straight to BaseFileException.
 */
class TempFileStore(file: File, other: File?, reason: String?) : BaseFileException(file, other, reason)
