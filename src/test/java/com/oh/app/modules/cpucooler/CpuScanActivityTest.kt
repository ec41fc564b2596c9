/*
 * Checks CpuScanActivity's scan result and its selection handling, using two installed apps
 * reported as running processes along with the app's own package. The test installs the packages,
 * feeds the process list to the shadow ActivityManager, then idles three seconds so the scan
 * animation finishes and its view is hidden before the list is read. Row 0 is a header whose
 * ThreeStateView state is read by reflection, and rows 1 and 2 are the apps. Each click idles the
 * looper, so row and header updates are visible before the next assertion.
 */
package com.oh.app.modules.cpucooler

import android.app.ActivityManager
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.oh.app.R
import com.oh.app.view.ThreeStateView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CpuScanActivityTest {
    @Test
    fun scanListsRunningAppsWithRowAndSelectAllSelection() {
        val app = RuntimeEnvironment.getApplication()
        val apps = listOf("com.example.game" to "游戏", "com.example.music" to "音乐")
        apps.forEach { (pkg, label) ->
            shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                packageName = pkg
                applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
            })
        }
        // The app's own package is also in the process list, yet the description counts only 2
        // apps, so the scan leaves it out.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses((apps.map { it.first } + app.packageName)
            .mapIndexed { i, pkg -> ActivityManager.RunningAppProcessInfo(pkg, 100 + i, arrayOf(pkg)) })
        val activity = Robolectric.buildActivity(CpuScanActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertEquals(0f to View.GONE, activity.lottieView.alpha to activity.lottieView.visibility)
        assertEquals("发现 2 个应用正在耗电发热", activity.findViewById<TextView>(R.id.desc_text_view).text.toString())

        val list = activity.recyclerView
        // The state values seen in this test are 0 with every app checked, 1 with none checked and
        // 2 with some checked.
        fun header() = ThreeStateView::class.java.getDeclaredField("state").apply { isAccessible = true }
            .getInt(list.getChildAt(0).findViewById(R.id.three_state_view))
        // A row counts as checked when its check image was created from the checked-box drawable.
        fun checks() = (1..2).map { shadowOf(list.getChildAt(it).findViewById<ImageView>(R.id.cpu_detail_item_check_state_view).drawable)
            .createdFromResId == R.drawable.svg_cpu_detail_item_checked_box }
        fun click(row: Int, id: Int = 0) {
            list.getChildAt(row).let { if (id == 0) it else it.findViewById(id) }.performClick()
            ShadowLooper.idleMainLooper()
        }
        assertEquals("游戏", list.getChildAt(1).findViewById<TextView>(R.id.cpu_detail_item_label).text.toString())
        assertEquals(listOf(true, true) to 0, checks() to header())
        click(1)
        assertEquals(listOf(false, true) to 2, checks() to header())
        click(0, R.id.checkbox_container)
        assertEquals(listOf(true, true) to 0, checks() to header())
        click(0, R.id.checkbox_container)
        assertEquals(listOf(false, false) to 1, checks() to header())
        // Checks only the second app, so the cool button closes one app and the screen finishes.
        click(2)
        activity.findViewById<View>(R.id.cool_button).performClick()
        assertEquals("已关闭 1 个应用", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }
}
