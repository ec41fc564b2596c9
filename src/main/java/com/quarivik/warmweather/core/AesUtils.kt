package com.quarivik.warmweather.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import java.io.File
import kotlin.math.roundToInt

/**
 * App settings by key path, from the plain JSON asset `config.json`. A file named by the system
 * property `app.config` is merged over it (tests and runs point base URLs at local servers that
 * way); assigning [config] replaces the whole tree.
 */
object AesUtils {
    @Volatile
    var config: Any? = null
        get() = field ?: load().also { field = it }

    private fun load(): Any? {
        val asset = runCatching { AppContextHolder.appContext.assets.open("config.json").use { JsonParser.parse(it) } }.getOrNull()
        val file = System.getProperty("app.config")?.let { File(it) }?.takeIf { it.isFile } ?: return asset
        return merge(asset, file.inputStream().use { JsonParser.parse(it) })
    }

    private fun merge(base: Any?, over: Any?): Any? = if (base is Map<*, *> && over is Map<*, *>)
        LinkedHashMap<Any?, Any?>(base).apply { over.forEach { (k, v) -> put(k, merge(base[k], v)) } } else over

    fun getBoolean(def: Boolean, vararg path: String) = MapUtils.optBoolean(config, def, *path)
    fun getString(def: String, vararg path: String) = MapUtils.optString(config, def, *path)
    fun getConfigInt(def: Int, vararg path: String) = MapUtils.optInt(config, def, *path)
    fun getConfigList(def: List<Any?>, vararg path: String) = MapUtils.optList(config, def, *path)

    fun startActivitySafely(context: Context, intent: Intent): Boolean = try {
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        true
    } catch (e: Exception) {
        false
    }

    fun dp2px(dp: Int) = (dp * AppContextHolder.appContext.resources.displayMetrics.density).roundToInt()

    /** Number of this process's app session: one more than the previous start's. */
    private val session by lazy {
        val store = KeyValueStore.getInstance("app_session")
        (store.getInt("SESSION_ID", 0) + 1).also { store.put("SESSION_ID", it) }
    }

    fun getSessionId() = session
}


/** Store channel, from the manifest meta-data `CHANNEL` ("default" without it). */
object ChannelInfo {
    fun getStoreChannel(): String = runCatching {
        val ctx = AppContextHolder.appContext
        ctx.packageManager.getApplicationInfo(ctx.packageName, PackageManager.GET_META_DATA).metaData?.getString("CHANNEL")
    }.getOrNull() ?: "default"
}
