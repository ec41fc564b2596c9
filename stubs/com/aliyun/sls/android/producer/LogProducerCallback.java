// Stand-in for the Aliyun SLS log producer SDK (com.aliyun.sls.android.producer); not the real SDK.
package com.aliyun.sls.android.producer;

/** Told the result of each log upload. */
public interface LogProducerCallback {
    void onCall(int resultCode, String reqId, String errorMessage, int logBytes, int compressedBytes);
}
