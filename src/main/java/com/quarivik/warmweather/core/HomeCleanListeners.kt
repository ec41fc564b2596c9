package com.quarivik.warmweather.core

import com.oh.app.modules.clean.center.clean.CenterView
import com.oh.app.modules.clean.center.clean.ScanView

/** Each breath of the centre button sends out a ripple while nothing has been scanned. */
class HomeCleanBreathListener(private val view: HomeCleanView) : CenterView.BreathListener {
    override fun onBreath() {
        if (view.mode == 0 && view.rippleView.animatingCount == 0) view.rippleView.startRipple()
    }
}

/** The centre button hands the current mode to the host's action. */
class HomeCleanActionListener(private val view: HomeCleanView) : CenterView.ActionListener {
    override fun onAction() {
        view.cleanAction(view.mode)
    }
}

/** The scan sweep has ended: record the scan and show the scanned state. */
class HomeCleanScanListener(private val view: HomeCleanView) : ScanView.ScanListener {
    override fun onScanFinished() {
        JunkScanManager.recordScan()
        view.updateMode()
    }
}

class HomeCleanInitRunnable(private val view: HomeCleanView) : Runnable {
    override fun run() = view.updateMode()
}

/** Not scanned yet: scan the junk, then let the sweep, ripple and size count run. */
class HomeCleanIdleRunnable(private val view: HomeCleanView) : Runnable {
    override fun run() {
        view.hasStorageInfo = true
        JunkScanManager.scan()
        view.junkSize = JunkScanManager.junkSize.get()
        view.storageSize = 0
        view.hasStorageInfo = false
        view.scanView.scanning = true
        view.getCenterView().setScanning(true)
        view.rippleView.startRipple()
        view.sizeAnimator.start()
    }
}
