/*
 * Checks three behaviours of the config reader. AesUtils merges a settings file, named by the
 * "app.config" system property, over the shipped config. Its key-path getters return the given
 * default when a key is missing or holds another type. JsonParser turns JSON into plain lists and
 * maps, and gives null for broken input. Each test either sets AesUtils.config directly or clears
 * it, and reset clears both the property and the cached tree so no test sees another's config.
 */
package com.quarivik.warmweather.core

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AesUtilsTest {
    @After
    fun reset() {
        System.clearProperty("app.config")
        AesUtils.config = null
    }

    @Test
    fun settingsFileIsMergedOverTheShippedOne() {
        val file = File.createTempFile("config", ".json").apply {
            writeText("""{"Application":{"Weather":{"BaseUrl":"http://127.0.0.1:1"},"Modules":{"LocalPush":{"Enable":true}}}}""")
            deleteOnExit()
        }
        System.setProperty("app.config", file.path)
        // Clearing the cached tree after setting the property makes the next getter build it again
        // with the file merged in.
        AesUtils.config = null
        assertEquals("http://127.0.0.1:1", AesUtils.getString("", "Application", "Weather", "BaseUrl"))
        assertTrue(AesUtils.getBoolean(false, "Application", "Modules", "LocalPush", "Enable"))
    }

    @Test
    fun keyPathWalkGivesTheDefaultOnAMissOrAnotherType() {
        // Sets the config tree directly from parsed JSON, so no file or property is involved.
        AesUtils.config = JsonParser.parse("""{"A":{"On":true,"Text":"yes","Count":"7","Big":3.9,"Name":5,
            "Scopes":[{"From":{"Hour":8}}],"Nil":null}}""".byteInputStream())
        assertTrue(AesUtils.getBoolean(false, "A", "On"))
        assertFalse(AesUtils.getBoolean(false, "A", "Missing"))
        // "On" holds a boolean, not an object, so walking one key deeper misses and the default
        // true comes back.
        assertTrue(AesUtils.getBoolean(true, "A", "On", "Deeper"))
        // "Text" holds the string "yes", not a boolean, so the default is returned.
        assertTrue(AesUtils.getBoolean(true, "A", "Text"))
        // The string "7" is read as 7, the double 3.9 is cut to 3, and the non-numeric "yes" gives
        // the default 2.
        assertEquals(7, AesUtils.getConfigInt(2, "A", "Count"))
        assertEquals(3, AesUtils.getConfigInt(2, "A", "Big"))
        assertEquals(2, AesUtils.getConfigInt(2, "A", "Text"))
        // The number 5 is read back as the string "5", while a JSON null gives the default.
        assertEquals("5", AesUtils.getString("", "A", "Name"))
        assertEquals("-", AesUtils.getString("-", "A", "Nil"))
        assertEquals(emptyList<Any?>(), AesUtils.getConfigList(emptyList(), "A", "Count"))
        @Suppress("UNCHECKED_CAST")
        val scope = AesUtils.getConfigList(emptyList(), "A", "Scopes")[0] as Map<String, Any?>
        // MapUtils.optInt walks a key path the same way inside a list element taken from the tree.
        assertEquals(8, MapUtils.optInt(scope, -1, "From", "Hour"))
        assertEquals(-1, MapUtils.optInt(scope, -1, "To", "Hour"))
    }

    @Test
    fun jsonParserBuildsPlainTreesAndRejectsBrokenText() {
        // Numbers keep their kind (Int 1, Double 2.5), and object keys with null values are kept.
        assertEquals(listOf(1, linkedMapOf("b" to null, "c" to listOf("x")), 2.5, false),
            JsonParser.parse("""[1,{"b":null,"c":["x"]},2.5,false]""".byteInputStream()))
        // An unclosed object and empty input both give null rather than an exception.
        assertNull(JsonParser.parse("""{"a":1""".byteInputStream()))
        assertNull(JsonParser.parse("".byteInputStream()))
    }
}
