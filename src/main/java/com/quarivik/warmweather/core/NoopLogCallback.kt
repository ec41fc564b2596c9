/*
 * Log producer callback singleton that ignores every result, dropping result codes, errors and
 * byte counts.
 */
package com.quarivik.warmweather.core

import com.aliyun.sls.android.producer.LogProducerCallback

object NoopLogCallback : LogProducerCallback {
  override fun onCall(resultCode: Int, reqId: String?, errorMessage: String?, logBytes: Int, compressedBytes: Int) {
  }
}
