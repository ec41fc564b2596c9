package com.quarivik.warmweather.core

import android.content.Intent
import android.view.View
import com.oh.app.modules.constellation.ConstellationDetailActivity
import kotlin.jvm.internal.Ref

/** Opens the detail screen for the sign currently shown on the card. */
class ConstellationItemClickListener(val item: ConstellationItem, val date: Ref.ObjectRef<SelectedDate>) : View.OnClickListener {
    override fun onClick(view: View) {
        view.context.startActivity(Intent(view.context, ConstellationDetailActivity::class.java)
            .putExtra(ConstellationDetailActivity.EXTRA_KEY, date.element))
    }
}
