package com.oh.app.modules.clean.center

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.oh.ad.core.expressad.OhExpressAdView
import com.oh.app.view.GradientView
import com.quarivik.warmweather.core.HomeCleanView
import com.quarivik.warmweather.core.HomePagerChangeListener
import com.quarivik.warmweather.core.JunkScanManager

/** The clean centre: a pager whose first page is the junk-clean card and whose second is an ad. */
class HomeMainView(context: Context) : FrameLayout(context) {
    var currentPosition = 0
    val gradientView = GradientView(context, null)
    val descLabel = TextView(context)
    val detailLabel = TextView(context).apply { text = "查看详情" }
    val cleanView = HomeCleanView(context, gradientView, descLabel, detailLabel)
    val pageList: List<View> = listOf(cleanView, OhExpressAdView(context, "ExpressMainPage"))
    val viewPager = ViewPager(context)

    init {
        cleanView.cleanAction = { mode ->
            when (mode) {
                0 -> cleanView.post(com.quarivik.warmweather.core.HomeCleanIdleRunnable(cleanView))
                1 -> {
                    JunkScanManager.clean()
                    cleanView.updateMode()
                }
            }
        }
        viewPager.adapter = object : PagerAdapter() {
            override fun getCount() = pageList.size
            override fun isViewFromObject(view: View, obj: Any) = view === obj
            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                pageList[position].also { container.addView(it) }
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
        }
        viewPager.addOnPageChangeListener(HomePagerChangeListener(this))
        addView(gradientView)
        addView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(viewPager, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
            addView(descLabel)
            addView(detailLabel)
        })
    }
}
