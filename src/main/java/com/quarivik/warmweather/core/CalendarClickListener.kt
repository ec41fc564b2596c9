/*
 * Shows a single-choice dialog of all SelectedDate values, with the current one checked. A pick
 * stores the new value in the shared reference, rebinds the horoscope card with it and the
 * calendar, and closes the dialog.
 */
package com.quarivik.warmweather.core

import android.view.View
import androidx.appcompat.app.AlertDialog
import java.util.Calendar
import kotlin.jvm.internal.Ref

/** Lets the user pick a sign for the horoscope card. */
class CalendarClickListener(
    val item: ConstellationItem,
    val date: Ref.ObjectRef<SelectedDate>,
    val holder: ConstellationItem.ConstellationViewHolder,
    val calendar: Calendar
) : View.OnClickListener {
    override fun onClick(view: View) {
        val signs = SelectedDate.values()
        AlertDialog.Builder(view.context)
            .setSingleChoiceItems(signs.map { it.title }.toTypedArray(), date.element.ordinal) { dialog, which ->
                date.element = signs[which]
                item.bindConstellation(holder, signs[which], calendar)
                dialog.dismiss()
            }
            .show()
    }
}
