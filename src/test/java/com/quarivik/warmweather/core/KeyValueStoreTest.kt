/*
 * Checks that a KeyValueStore observer registered for one key in one store reacts only to writes
 * to that exact pair. The observer's effect is read through
 * AlertStateHolder.instance.openedTimes[0].
 */
package com.quarivik.warmweather.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KeyValueStoreTest {
    @Test
    fun observerHearsOnlyWritesToItsOwnKeyOfItsOwnStore() {
        // The counters are cleared so that a value left by an earlier test cannot pass the zero
        // check.
        AlertStateHolder.instance.openedTimes.fill(0)
        ScreenStateMonitor.listener = ExternalAlertHandler()
        KeyValueStore.observe("screen_lock", "IS_SCREEN_LOCK_OPENED", ScreenLockOpenedObserver(null))
        // These two writes use the right key in another store and another key in the right store,
        // and neither may reach the observer.
        KeyValueStore.getInstance("screen_lock_2").put("IS_SCREEN_LOCK_OPENED", true)
        KeyValueStore.getInstance("screen_lock").put("IS_SCREEN_LOCK_OPENED_2", true)
        assertEquals(0L, AlertStateHolder.instance.openedTimes[0])
        KeyValueStore.getInstance("screen_lock").putBoolean("IS_SCREEN_LOCK_OPENED", true)
        assertTrue(AlertStateHolder.instance.openedTimes[0] > 0)
        // The observed write is also stored and can be read back.
        assertTrue(KeyValueStore.getInstance("screen_lock").getBoolean("IS_SCREEN_LOCK_OPENED", false))
    }
}
