/*
 * Clickable text span on the enter screen that opens the terms of service activity when tapped.
 */
package com.quarivik.warmweather.core

import android.content.Intent
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.oh.app.enter.EnterActivity
import com.oh.app.modules.aboutwe.TermsOfServiceActivity

class TermsClickableSpan(val activity: EnterActivity) : ClickableSpan() {
    override fun onClick(view: View) {
        activity.startActivity(Intent(activity, TermsOfServiceActivity::class.java))
    }

    /**
     * Keeps the base link styling from ClickableSpan, such as the link color, but turns off the
     * underline it adds.
     */
    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = false
    }
}
