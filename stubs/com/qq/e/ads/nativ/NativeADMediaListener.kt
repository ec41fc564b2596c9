// Stand-in for the GDT ad SDK (com.qq.e); not the real SDK.
package com.qq.e.ads.nativ

import com.qq.e.comm.util.AdError

interface NativeADMediaListener {
    fun onVideoInit()
    fun onVideoLoading()
    fun onVideoReady()
    fun onVideoLoaded(videoDuration: Int)
    fun onVideoStart()
    fun onVideoPause()
    fun onVideoResume()
    fun onVideoCompleted()
    fun onVideoError(error: AdError?)
    fun onVideoStop()
    fun onVideoClicked()
}
