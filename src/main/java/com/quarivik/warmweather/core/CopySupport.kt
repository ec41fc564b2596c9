package com.quarivik.warmweather.core

import android.content.Context
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet

// Small own types used only by the library copies (EmptyBaseHolder, NotifyListenersTask, ResetRunnable, CommonConfig).

/** Base of the holder classes (EmptyBaseHolder). */
open class BaseHolder

/** Listeners told of events by NotifyListenersTask. */
object ListenerRegistry {
    fun interface Listener {
        fun onEvent(eventType: Int)
    }

    val listeners = CopyOnWriteArrayList<Listener>()
}

/** Holds one shared instance; reset clears it if it is still the one given. */
object Meteor {
    @Volatile
    var instance: Any? = null

    fun reset(current: Any?) {
        synchronized(this) { if (instance === current) instance = null }
    }
}

/** Log tags registered by the SDK configs. */
object LogTags {
    val tags = CopyOnWriteArraySet<String>()

    @JvmStatic
    fun register(tag: String) {
        tags.add(tag)
    }
}

object PrefUtils {
    /** Reads key from the preferences file name; def without a context or value. */
    @JvmStatic
    fun getBoolean(context: Context?, name: String, key: String, def: Boolean): Boolean =
        context?.getSharedPreferences(name, Context.MODE_PRIVATE)?.getBoolean(key, def) ?: def
}
