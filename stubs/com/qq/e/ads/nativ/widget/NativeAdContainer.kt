// Stand-in for the GDT ad SDK (com.qq.e); not the real SDK.
package com.qq.e.ads.nativ.widget

import android.content.Context
import android.widget.FrameLayout

/** Wraps the views of a native ad that the SDK tracks. */
class NativeAdContainer(context: Context) : FrameLayout(context)
