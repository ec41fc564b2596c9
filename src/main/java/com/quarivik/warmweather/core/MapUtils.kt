/*
 * Turns JSON text into plain maps, lists and scalars, then reads values from such trees by key
 * path. Each getter coerces the leaf to the wanted type or returns the caller's default. The Map
 * extensions forward to MapUtils.
 */
package com.quarivik.warmweather.core

import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import java.io.InputStream

/** JSON text → tree of LinkedHashMap / ArrayList / String / Number / Boolean / null. */
object JsonParser {
    /**
     * Reads the whole stream as text and closes it; any parse or I/O exception gives null instead
     * of throwing.
     */
    fun parse(input: InputStream): Any? = try {
        toTree(JSONTokener(input.bufferedReader().use { it.readText() }).nextValue())
    } catch (e: Exception) {
        null
    }

    /**
     * Recursive; maps keep the order that keys() returns, and JSONObject.NULL becomes Kotlin null.
     */
    private fun toTree(v: Any?): Any? = when (v) {
        is JSONObject -> LinkedHashMap<String, Any?>().also { m -> v.keys().forEach { m[it] = toTree(v.opt(it)) } }
        is JSONArray -> ArrayList<Any?>().also { l -> for (i in 0 until v.length()) l.add(toTree(v.opt(i))) }
        JSONObject.NULL -> null
        else -> v
    }
}

/** Reads a parsed tree by key path; a missing key or a value of another type gives the default. */
@Suppress("UNCHECKED_CAST")
object MapUtils {
    /**
     * Each key goes one map level deeper, and a non-map node ends in null; an empty path returns
     * src. For example, {"a":{"b":1}} with a,b gives 1, and with a,b,c gives null.
     */
    fun opt(src: Any?, path: Array<out String>): Any? = path.fold(src) { node, key -> (node as? Map<*, *>)?.get(key) }

    fun optMap(src: Any?, def: Map<String, Any>, vararg path: String): Map<String, Any> = opt(src, path) as? Map<String, Any> ?: def
    fun optList(src: Any?, def: List<Any?>, vararg path: String): List<Any?> = opt(src, path) as? List<Any?> ?: def
    /**
     * Numbers and booleans turn into text, so 5 gives "5" and true gives "true".
     */
    fun optString(src: Any?, def: String, vararg path: String): String =
        when (val v = opt(src, path)) { is String -> v; is Number, is Boolean -> v.toString(); else -> def }
    /**
     * Doubles are truncated, so 2.9 gives 2; "12" parses to 12, but "1.5" falls back to def.
     */
    fun optInt(src: Any?, def: Int, vararg path: String): Int =
        when (val v = opt(src, path)) { is Number -> v.toInt(); is String -> v.toIntOrNull() ?: def; else -> def }
    /**
     * Only the exact strings "true" and "false" convert; "TRUE" or "1" give def.
     */
    fun optBoolean(src: Any?, def: Boolean, vararg path: String): Boolean =
        when (val v = opt(src, path)) { is Boolean -> v; is String -> v.toBooleanStrictOrNull() ?: def; else -> def }
}

fun Map<String, Any?>.optString(def: String, vararg path: String) = MapUtils.optString(this, def, *path)
fun Map<String, Any?>.optInt(def: Int, vararg path: String) = MapUtils.optInt(this, def, *path)
fun Map<String, Any?>.optBoolean(def: Boolean, vararg path: String) = MapUtils.optBoolean(this, def, *path)
@Suppress("UNCHECKED_CAST")
fun Map<String, Any?>.optMap(def: MutableMap<String, Any?>, vararg path: String): Map<String, Any?> =
    MapUtils.opt(this, path) as? Map<String, Any?> ?: def
@Suppress("UNCHECKED_CAST")
fun <T> Map<String, Any?>.optList(def: T, vararg path: String): T = MapUtils.opt(this, path) as? List<*> as T? ?: def
