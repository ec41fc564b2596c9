/*
 * Builds the home screen's junk-clean header and switches it among three states, 0, 1 and 2, which
 * updateMode picks from stored session ids and timestamps. The ripple, scan and center child views
 * get listener objects that hold a reference to this view, and an endless 0-to-1 animator sends
 * each frame to ScanAnimationListener. updateDescription fills the bottom label with a junk size
 * in every state except 2, where it shows used and total storage instead.
 */
package com.quarivik.warmweather.core

import android.animation.ValueAnimator
import android.content.Context
import android.os.Environment
import android.os.StatFs
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.oh.app.R
import com.oh.app.modules.clean.center.clean.CenterView
import com.oh.app.modules.clean.center.clean.RippleView
import com.oh.app.modules.clean.center.clean.ScanView
import com.oh.app.view.GradientView

class HomeCleanView(
    context: Context,
    gradientView: GradientView,
    descLabel: TextView,
    detailLabel: TextView
) : FrameLayout(context) {

    private var gradientView: GradientView? = gradientView
    private var descText: TextView? = descLabel
    private var detailText: TextView? = detailLabel

    /**
     * Starts at -1, outside 0..2, so the first updateMode call never matches it and always applies
     * a state.
     */
    var mode = -1
    val rippleView: RippleView
    val scanView: ScanView

    /**
     * Lateinit: reading it before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var cleanAction: (Int) -> Unit
    private val centerView: CenterView
    val sizeAnimator: ValueAnimator
    /**
     * Set from JunkScanManager when updateMode enters state 1.
     */
    var junkSize = 0L

    var hasStorageInfo = false
    var storageSize = 0L

    init {
        val rootView = LayoutInflater
            .from(context)
            .inflate(R.layout.main_home_clean_view, this, true)
        rootView.setPadding(0, StatusBarInfo.statusBarHeight, 0, 0)

        // Width divided by height: 1080x1920 gives 0.5625 and shifts the layout up 15 dp, while
        // 1080x2400 gives 0.45 and leaves it in place.
        if (ScreenUtils.getScreenWidth().toFloat() / resources.displayMetrics.heightPixels >= 0.5625f) {
            rootView.translationY = AesUtils.dp2px(-15).toFloat()
        }

        rippleView = rootView.findViewById(R.id.ripple_view)
        scanView = rootView.findViewById(R.id.scan_view)

        centerView = rootView.findViewById(R.id.clean_view)
        centerView.setBreathListener(HomeCleanBreathListener(this))
        centerView.setActionListener(HomeCleanActionListener(this))
        scanView.setScanListener(HomeCleanScanListener(this))

        // Infinite 1000 ms loop from 0 to 1; every frame goes to ScanAnimationListener.
        sizeAnimator = ValueAnimator.ofFloat(0F, 1F).apply {
            AnimatorHelper.setup(this)
            duration = 1000
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener(ScanAnimationListener(this@HomeCleanView))
        }

        // mode is still -1 here, so this call takes the junk-size branch and shows a size of 0.
        updateDescription(0)

        // Posted, so HomeCleanInitRunnable runs on a later main-thread message, after the
        // constructor has finished.
        post(HomeCleanInitRunnable(this))
    }

    fun updateDescription(size: Long) {
        // Every mode except 2, including -1, shows the given size; only state 2 reads the storage
        // figures.
        if (mode != 2) {
            descText?.setText(
                context.getString(
                    R.string.main_home_scan_bottom_title,
                    FileSizeFormatter.format(size, true)
                )
            )
            return
        }

        // Sums external storage and the StorageUtils path. If external storage is not mounted,
        // both totals stay 0 and the label reads 0 used of 0. A failure on the internal path adds
        // 0 instead of aborting the sum.
        var totalSize = 0L
        try {
            //内置存储 + sdcard存储大小
            val sdCardDir = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                Environment.getExternalStorageDirectory()
            } else {
                null
            }
            if (sdCardDir != null) {
                totalSize = sdCardDir.totalSpace
                totalSize += try {
                    var internalStoragePath = StorageUtils.getStoragePath(AppContextHolder.appContext, true)
                    var internalStat = StatFs(internalStoragePath)
                    internalStat.totalBytes
                } catch (e: Exception) {
                    e.printStackTrace()
                    0L
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        var availableSize = 0L
        try {
            //内置存储 + sdcard存储大小
            var sdCardDir = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                Environment.getExternalStorageDirectory()
            } else {
                null
            }
            if (sdCardDir != null) {
                // Available space adds usableSpace and availableBytes. For example, totals of 100
                // GB and 20 GB with 30 GB and 5 GB available show 85 GB used of 120 GB.
                availableSize = sdCardDir.usableSpace
                availableSize += try {
                    var internalStoragePath = StorageUtils.getStoragePath(AppContextHolder.appContext, true)
                    var internalStat = StatFs(internalStoragePath)
                    internalStat.availableBytes
                } catch (e: Exception) {
                    e.printStackTrace()
                    0L
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val usedStorageSize = totalSize - availableSize
        // Spaces are removed from both formatted sizes before they fill the storage string.
        descText?.setText(
            context.getString(
                R.string.main_home_scan_bottom_storage_info_title,
                FileSizeFormatter.format(usedStorageSize, true).replace(" ", ""),
                FileSizeFormatter.format(totalSize, true).replace(" ", "")
            )
        )
    }

    fun updateMode() {
        // 首先检测是否为已处理状态，降低扫描频率
        val cleanStore = KeyValueStore.getInstance("opt_junk_clean")
        // Gives state 2 if this session already cleaned or the last clean was within 30 minutes
        // (1,800,000 ms). A missing time reads 0, so the difference is huge and that test fails.
        val mode: Int = if (AesUtils.getSessionId() == cleanStore.getInt("LAST_CLEAN_SESSION_ID", -1)
            || System.currentTimeMillis() - cleanStore.getLong("LAST_CLEAN_TIME", 0L) <= 30 * 60 * 1000
        ) {
            2 // 已清理
        } else {
            // Uses the same store name as cleanStore; the scan keys give state 1 by the same
            // session-or-30-minutes test, otherwise state 0.
            val scanStore = KeyValueStore.getInstance("opt_junk_clean")
            if (AesUtils.getSessionId() == scanStore.getInt("LAST_SCAN_SESSION_ID", -1)
                || System.currentTimeMillis() - scanStore.getLong("LAST_SCAN_TIME", 0L) <= 30 * 60 * 1000
            ) {
                1 // 已扫描
            } else {
                0 // 未扫描
            }
        }
        // A repeated call with an unchanged state returns here, so views are not reset and no
        // refresh runs.
        if (this.mode == mode) {
            return
        }
        // Assigned before the branches so that updateDescription in state 2 sees mode 2 and takes
        // the storage branch.
        this.mode = mode
        when (mode) {
            0 -> {
                gradientView?.updateState(false, false)
                centerView.updateState(false, false)
                centerView.setQuietBreath(false)
                scanView.updateState(false, false)
                post(HomeCleanIdleRunnable(this))
                detailText?.visibility = View.GONE
            }
            1 -> {
                gradientView?.updateState(true, false)
                centerView.updateState(true, false)
                scanView.updateState(true, false)
                centerView.setQuietBreath(false)

                // Calls refresh, then reads JunkScanManager's junkSize counter, keeps the value in
                // this.junkSize and shows it in the label.
                JunkScanManager.refresh()
                val size = JunkScanManager.junkSize.get()
                junkSize = size
                updateDescription(size)

                detailText?.visibility = View.VISIBLE
            }
            2 -> {
                gradientView?.updateState(false, false)
                centerView.updateState(false, false)
                scanView.updateState(false, false)
                centerView.setQuietBreath(true)

                updateDescription(0)

                detailText?.visibility = View.GONE
            }
        }
    }

    /**
     * Exposes the private centerView to callers.
     */
    fun getCenterView() = centerView
}
