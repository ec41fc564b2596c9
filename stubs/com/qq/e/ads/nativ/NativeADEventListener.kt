// Stand-in for the GDT ad SDK (com.qq.e); not the real SDK.
package com.qq.e.ads.nativ

import com.qq.e.comm.util.AdError

interface NativeADEventListener {
    fun onADExposed()
    fun onADStatusChanged()
    fun onADError(error: AdError?)
    fun onADClicked()
}
