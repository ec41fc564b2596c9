// Stand-in for the GDT ad SDK (com.qq.e); not the real SDK.
package com.qq.e.ads.cfg

class VideoOption(val autoPlayMuted: Boolean, val autoPlayPolicy: Int) {
    class Builder {
        private var muted = true
        private var policy = 0
        fun setAutoPlayMuted(muted: Boolean) = apply { this.muted = muted }
        fun setAutoPlayPolicy(policy: Int) = apply { this.policy = policy }
        fun build() = VideoOption(muted, policy)
    }
}
