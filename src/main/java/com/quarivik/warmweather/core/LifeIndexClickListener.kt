/*
 * Opens LifeIndexActivity for the clicked item, passing that item's own context and index data.
 */
package com.quarivik.warmweather.core

import android.view.View
import com.oh.app.main.aqi.detail.LifeIndexActivity

class LifeIndexClickListener(val item: LifeIndexViewItem) : View.OnClickListener {
    override fun onClick(view: View?) {
        LifeIndexActivity.start(item.context, item.indexData)
    }
}
