/*
 * Holds one MMKV instance per store name, cached by getInstance so every caller with the same name
 * shares it. Reads fall back to the given default, and each put writes through MMKV and then
 * notifies a content URI built from the store name and key. observe registers a ContentObserver on
 * that same URI, so the put and observe sides meet only through matching name and key strings.
 */
package com.quarivik.warmweather.core

import android.database.ContentObserver
import android.net.Uri
import com.tencent.mmkv.MMKV

/** Named key-value store over MMKV; observers of a key hear every put to it, in any process. */
class KeyValueStore private constructor(val name: String) {
    /**
     * May be null; then every getter returns its default and every put only sends the change
     * notice.
     */
    val mmkv: MMKV? = MMKV.mmkvWithID(name)

    fun getBoolean(key: String, def: Boolean) = mmkv?.decodeBool(key, def) ?: def
    fun getInt(key: String, def: Int) = mmkv?.decodeInt(key, def) ?: def
    fun getLong(key: String, def: Long) = mmkv?.decodeLong(key, def) ?: def
    fun getFloat(key: String, def: Float) = mmkv?.decodeFloat(key, def) ?: def
    /**
     * A null from decodeString also falls back to def.
     */
    fun getString(key: String, def: String?): String? = mmkv?.decodeString(key, def) ?: def

    /**
     * Encoding comes before the notice, so an observer that reads the key in onChange sees the new
     * value.
     */
    fun put(key: String, v: Boolean) { mmkv?.encode(key, v); changed(key) }
    fun put(key: String, v: Int) { mmkv?.encode(key, v); changed(key) }
    fun put(key: String, v: Long) { mmkv?.encode(key, v); changed(key) }
    fun put(key: String, v: Float) { mmkv?.encode(key, v); changed(key) }
    fun put(key: String, v: String?) { mmkv?.encode(key, v); changed(key) }
    fun putBoolean(key: String, v: Boolean) = put(key, v)
    fun putInt(key: String, v: Int) = put(key, v)
    fun putLong(key: String, v: Long) = put(key, v)
    fun putFloat(key: String, v: Float) = put(key, v)
    fun putString(key: String, v: String?) = put(key, v)

    private fun changed(key: String) {
        AppContextHolder.appContext.contentResolver.notifyChange(uriOf(name, key), null)
    }

    companion object {
        private val stores = HashMap<String, KeyValueStore>()

        private fun uriOf(file: String, key: String) = Uri.parse("content://com.oh.app.store/$file/$key")

        /**
         * The lock on the map makes concurrent first calls for one name create a single store;
         * later calls return that same object.
         */
        @JvmStatic
        fun getInstance(name: String): KeyValueStore = synchronized(stores) { stores.getOrPut(name) { KeyValueStore(name) } }

        /** Calls observer.onChange whenever `key` of store `file` is written, in this or another process. */
        @JvmStatic
        fun observe(file: String, key: String, observer: ContentObserver) {
            // With notifyForDescendants false, the observer hears only this exact key, not other
            // keys of the same store.
            AppContextHolder.appContext.contentResolver.registerContentObserver(uriOf(file, key), false, observer)
        }
    }
}
