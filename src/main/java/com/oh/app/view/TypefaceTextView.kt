/*
 * Gives every instance one font that is loaded from the app assets once and kept in a companion
 * field; if loading fails, the field stays null, the view keeps the default typeface, and the next
 * instance tries the load again.
 */
package com.oh.app.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** Text view drawn in the app's number font (assets/fonts/DINPro-Medium.otf). */
class TypefaceTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    init {
        typeface = font ?: runCatching { Typeface.createFromAsset(context.assets, "fonts/DINPro-Medium.otf") }.getOrNull().also { font = it }
    }

    companion object {
        private var font: Typeface? = null
    }
}
