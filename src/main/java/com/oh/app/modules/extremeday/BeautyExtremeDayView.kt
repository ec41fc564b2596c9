package com.oh.app.modules.extremeday

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** Row of alarm chips on the realtime card. */
class BeautyExtremeDayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    /** Fresh params for each chip: wrap content with a gap after it. */
    val itemLayoutParams: LayoutParams
        get() = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { rightMargin = (8 * resources.displayMetrics.density).toInt() }
}
