package com.quarivik.warmweather.core

import com.oh.app.main.home.view.TTSView

/** Speech end: back to the idle look. */
class TtsPlayCallback(private val view: TTSView) : () -> Unit {
    override fun invoke() = TTSView.resetView(view)
}
