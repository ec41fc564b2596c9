/*
 * Sink contract that takes bytes from an okio Buffer through write, with close, flush and write
 * declared to throw IOException and a timeout accessor.
 */
package com.quarivik.warmweather.core

import java.io.Closeable
import java.io.Flushable
import java.io.IOException
import okio.Buffer

interface OutputSink : Closeable, Flushable {
  @Throws(IOException::class)
  override fun close()

  @Throws(IOException::class)
  override fun flush()

  fun timeout(): Timeout

  @Throws(IOException::class)
  fun write(source: Buffer, byteCount: Long)
}
