/*
 * Wraps a BeautyTTSView as a no-argument function that replays its robot animation when invoked.
 */
package com.quarivik.warmweather.core

import com.oh.app.main.home.view.BeautyTTSView

/**
 *
 * 美女语音动画重新展示动画函数
 */
internal class BeautyTtsViewAction(private val beautyTtsView: BeautyTTSView) : () -> Unit {
    override fun invoke() {
        beautyTtsView.playRobotAnimation()
    }

}
