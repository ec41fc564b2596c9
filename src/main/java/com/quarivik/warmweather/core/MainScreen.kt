/*
 * Wires the main activity's tab UI. MainPagerAdapter and TabPageChangeListener share one
 * SparseArray of fragments keyed by position. On a page change the listener marks the matching
 * TabItemView selected and refreshes the page if it is Refreshable. WeatherHomeController exposes
 * the same pager, and MainStartupTask queues a single idle-time refresh of stale regions.
 */
package com.quarivik.warmweather.core

import android.content.Context
import android.os.Looper
import android.text.format.DateUtils
import android.util.SparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.RawRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.tabs.TabLayout
import com.oh.app.R
import com.oh.app.main.MainActivity

class ActivityMainBinding(val root: View, val viewPager: ViewPager, val tabLayout: TabLayout) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityMainBinding {
            // Inflated without a parent (attachToRoot false), so the activity must set root as its
            // content.
            val root = inflater.inflate(R.layout.activity_main, null, false)
            return ActivityMainBinding(root, root.findViewById(R.id.view_pager), root.findViewById(R.id.tab_layout))
        }
    }
}

/** Tab pages; FragmentPagerAdapter tags them "android:switcher:<pagerId>:<position>". */
class MainPagerAdapter(
    private val fragments: SparseArray<Fragment>, fm: FragmentManager, @Suppress("UNUSED_PARAMETER") childFm: FragmentManager, behavior: Int
) : FragmentPagerAdapter(fm, behavior) {
    /**
     * The count is the array size, and getItem looks up by key, so keys must be exactly
     * 0..count-1; a missing key yields null, which fails the non-null Fragment return.
     */
    override fun getCount() = fragments.size()

    override fun getItem(position: Int): Fragment = fragments[position]
}

/** Selects the tab view of the shown page and refreshes that page. */
class TabPageChangeListener(private val tabLayout: TabLayout, private val fragments: SparseArray<Fragment>) :
    ViewPager.SimpleOnPageChangeListener() {
    override fun onPageSelected(position: Int) {
        // Every tab is visited so the old one is deselected too; tabs whose customView is not a
        // TabItemView are skipped.
        for (i in 0 until tabLayout.tabCount) {
            (tabLayout.getTabAt(i)?.customView as? TabItemView)?.setTabSelected(i == position)
        }
        (fragments[position] as? Refreshable)?.onRefresh()
    }
}

/** Bottom tab: icon (unselected) or its Lottie (selected, played) over the title. */
class TabItemView(context: Context) : LinearLayout(context) {
    private val icon = ImageView(context)
    private val lottie = LottieAnimationView(context)
    private val title = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        // 24dp in pixels; at density 3.0 this is 72 px.
        val size = (24 * resources.displayMetrics.density).toInt()
        // Icon and Lottie overlap in one frame, and visibility decides which one shows.
        addView(FrameLayout(context).apply { addView(icon, size, size); addView(lottie, size, size) })
        addView(title)
        title.textSize = 10f
        // Each tab starts unselected; the page listener selects one later.
        setTabSelected(false)
    }

    fun setIconRes(@DrawableRes res: Int) = icon.setImageResource(res)

    fun setTitle(text: String) {
        title.text = text
    }

    fun setLottieRes(@RawRes res: Int) = lottie.setAnimation(res)

    fun setTabSelected(selected: Boolean) {
        isSelected = selected
        title.setTextColor(ContextCompat.getColor(context, if (selected) R.color.main_tab_title_selected else R.color.main_tab_title_normal))
        // INVISIBLE rather than GONE keeps the view's space in the layout while hidden.
        icon.visibility = if (selected) View.INVISIBLE else View.VISIBLE
        lottie.visibility = if (selected) View.VISIBLE else View.INVISIBLE
        // Cancelling on deselect stops the animation; selecting plays it again.
        if (selected) lottie.playAnimation() else lottie.cancelAnimation()
    }
}

/** Holds the main (tab) pager as `binding.vpWeather` for WeatherPageClickListener. */
class WeatherHomeController(val activity: MainActivity) {
    class Binding(val vpWeather: ViewPager)

    /**
     * Looks the pager up in the activity's content, so this must be built after setContentView.
     */
    val binding = Binding(activity.findViewById(R.id.view_pager))
}

/** Once per process, when the main queue idles: refreshes saved regions whose data is older than 10 minutes. */
object MainStartupTask {
    /**
     * A plain flag, not synchronized; run is meant for the main thread, since Looper.myQueue needs
     * a thread with a Looper.
     */
    private var started = false

    fun run() {
        if (started) return
        started = true
        Looper.myQueue().addIdleHandler {
            // For example, a region updated 11 minutes ago is refreshed and one updated 9 minutes
            // ago is skipped.
            RegionHolder.getRegionList().filter { System.currentTimeMillis() - WeatherRepository.getUpdateTime(it.id) > 10 * DateUtils.MINUTE_IN_MILLIS }
                .forEach { WeatherRepository.refresh(it.id) }
            // Returning false removes the idle handler, so the check runs only once.
            false
        }
    }
}
