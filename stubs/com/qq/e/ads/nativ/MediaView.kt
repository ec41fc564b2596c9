// Stand-in for the GDT ad SDK (com.qq.e); not the real SDK.
package com.qq.e.ads.nativ

import android.content.Context
import android.widget.FrameLayout

/** Where a video ad plays. */
class MediaView(context: Context) : FrameLayout(context)
