/*
 * Shows a single life index passed in the intent, with its title as the page heading and its
 * description as the body. start builds the intent for it.
 */
package com.oh.app.main.aqi.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.oh.app.view.addText
import com.oh.app.view.simplePage
import com.quarivik.warmweather.core.BaseActivity
import com.quarivik.warmweather.core.LifeIndexData

/** One life index: its title and advice. */
class LifeIndexActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra gives null. The page then has the fallback title and no body text.
        val data = intent.getSerializableExtra(EXTRA_LIFE_INDEX_DATA) as? LifeIndexData
        val page = simplePage(data?.title ?: "生活指数")
        if (data != null) page.addText(data.desc, 16f)
    }

    companion object {
        const val EXTRA_LIFE_INDEX_DATA = "EXTRA_LIFE_INDEX_DATA"

        fun start(context: Context, data: LifeIndexData) {
            val intent = Intent(context, LifeIndexActivity::class.java).putExtra(EXTRA_LIFE_INDEX_DATA, data)
            // A context that is not an Activity has no task to start into, so NEW_TASK is added
            // for it.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
