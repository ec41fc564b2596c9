package com.quarivik.warmweather.core

/** Time each lock kind (0 screen lock, 1 charging lock) was last opened. */
class AlertStateHolder {
    val openedTimes = LongArray(2)

    fun markOpened(type: Int) {
        openedTimes[type] = System.currentTimeMillis()
    }

    companion object {
        val instance = AlertStateHolder()
    }
}
