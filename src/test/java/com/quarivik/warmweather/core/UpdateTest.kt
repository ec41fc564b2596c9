/*
 * Tests the app-update flow: an automatic check when the main screen starts, and a manual check
 * from the profile settings row. useUpdate points the server's update record at a download URL and
 * tells the shadow package manager to read the download path as version 2.0. This lets
 * UpdateManager accept the file without parsing it. apkServer serves a temporary folder holding
 * one 20,000-byte app.apk, and both tests share it. The first start downloads quietly and the next
 * one offers the install; each failed manual download ends in its own toast.
 */
package com.quarivik.warmweather.core

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.R
import com.oh.app.TestEnv
import com.oh.app.main.MainActivity
import com.oh.stub.server.WeatherStubServer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    /**
     * A getter, so each use reads the current Robolectric application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Update record at [url], version 2.0; the package manager reads the downloaded file as that version. */
    private fun useUpdate(url: String): File {
        // Clears the callback left by an earlier check.
        UpdateManager.resultCallback = null
        TestEnv.useStubServer(mapOf("Application/Update" to mapOf("DownloadUrl" to url, "VersionCode" to 2,
            "VersionName" to "2.0", "ReleaseNotes" to "修复问题")))
        // Deletes any earlier download so every check starts without a file.
        val apk = UpdateInfo.read().apkFile.apply { delete() }
        // Package archive info is keyed by path, so UpdateManager's validity check sees version 2
        // at the download path.
        shadowOf(app.packageManager).setPackageArchiveInfo(apk.absolutePath,
            PackageInfo().apply { packageName = app.packageName; versionCode = 2; versionName = "2.0" })
        return apk
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog?

    private fun title(d: AlertDialog?) = d?.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text?.toString()

    @Test
    fun autoCheckDownloadsOnFirstStartAndOffersInstallOnNext() {
        val apk = useUpdate(apkServer.getBaseUrl() + "/app.apk")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Passes once the whole file has arrived and is accepted as version 2.0.
        assertTrue(TestEnv.waitUntil { apk.length() == APK_SIZE && UpdateManager.isLatestApkValid(apk, 2, "2.0") })
        // The first start only downloads; it shows no update dialog.
        assertTrue(title(latestDialog()) != "发现新版本 2.0")

        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Shows that the update dialog was shown before the test reads it.
        assertTrue(TestEnv.waitUntil { UpdateManager.prefs.getLong("PREF_KEY_NAME_UPDATE_DIALOG_POP_TIME", 0) > 0 })
        val dialog = latestDialog()!!
        assertEquals("发现新版本 2.0", title(dialog))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The condition is always false, so this only lets 100 ms of queued work run.
        TestEnv.waitUntil(100) { false }
        // Skips other started activities until the first ACTION_VIEW, which is the install intent.
        val install = generateSequence { shadowOf(app).nextStartedActivity }.first { it.action == Intent.ACTION_VIEW }
        assertEquals("application/vnd.android.package-archive", install.type)
    }

    @Test
    fun manualCheckReportsFailedDownloadsAndStillInstallsLater() {
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val profile = ProfileFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, profile).commitNow()
        // Lets the profile fragment bind its settings rows.
        TestEnv.waitUntil(500) { false }
        val root = profile.requireView() as ViewGroup
        val settings = root.findViewById<RecyclerView>(R.id.rv_settings)
        fun check(url: String) {
            useUpdate(url)
            val row = (0 until settings.childCount).map { settings.getChildAt(it) }.first { texts(it).contains("检查更新") }
            val views = root.childCount
            row.performClick()
            assertEquals(views + 1, root.childCount)
            assertTrue(TestEnv.waitUntil { root.childCount == views })
        }
        // A missing file on a reachable server gives the network toast, while an unreachable local
        // port gives the download-error toast.
        check(apkServer.getBaseUrl() + "/missing.apk")
        assertEquals("网络异常，请检查网络。", ShadowToast.getTextOfLatestToast())
        check("http://127.0.0.1:1/app.apk")
        assertEquals("下载出现异常，请重新下载。", ShadowToast.getTextOfLatestToast())
        check(apkServer.getBaseUrl() + "/app.apk")
        assertEquals("发现新版本 2.0", title(latestDialog()))
        assertEquals("修复问题", latestDialog()!!.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    companion object {
        /**
         * 20,000 bytes of values 0 to 255 repeating, which is the size the auto check waits for.
         */
        const val APK_SIZE = 20_000L
        /**
         * Lazy, so one server is started per test process and shared by both tests.
         */
        val apkServer: WeatherStubServer by lazy {
            val dir = Files.createTempDirectory("apk").toFile()
            File(dir, "app.apk").writeBytes(ByteArray(APK_SIZE.toInt()) { it.toByte() })
            WeatherStubServer.start(dir)
        }
    }
}
