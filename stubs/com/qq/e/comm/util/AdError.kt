// Stand-in for the GDT ad SDK (com.qq.e); not the real SDK.
package com.qq.e.comm.util

class AdError(val errorCode: Int, val errorMsg: String) {
    override fun toString() = "AdError(errorCode = $errorCode, errorMsg = $errorMsg)"
}
