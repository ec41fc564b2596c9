package com.quarivik.warmweather.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RegionHolderTest {
    // The saved cities, the current one and the location region (with its place name) survive a new load;
    // locating in another district replaces the location region where it stood and leaves the current city alone
    @Test
    fun savedCitiesSurviveANewLoad() {
        RegionHolder.init()
        val shanghai = RegionHolder.findById("101020100")!!
        RegionHolder.addRegion(shanghai)
        RegionHolder.setLocationRegion(RegionHolder.findByAdCode("110108")!!.apply { displayName = "中关村" })
        assertEquals("101010200", RegionHolder.getCurrentRegion()?.id)
        RegionHolder.setCurrentRegion(shanghai)
        RegionHolder.setLocationRegion(RegionHolder.findById("101010300")!!.apply { displayName = "三里屯" })

        RegionHolder.init()
        assertEquals(listOf("101010300", "101020100"), RegionHolder.getRegionList().map { it.id })
        assertEquals("101020100", RegionHolder.getCurrentRegion()?.id)
        assertEquals("三里屯", RegionHolder.getLocationRegion()?.displayName)
        assertEquals("101010300", RegionHolder.getToggleRegion()?.id)

        RegionHolder.removeRegion(shanghai)
        RegionHolder.init()
        assertEquals("101010300", RegionHolder.getCurrentRegion()?.id)
        assertEquals(listOf("101010300"), RegionHolder.getRegionList().map { it.id })
    }

    // A fix's adCode maps to its district, else its city, else its province; found regions are copies
    @Test
    fun findByAdCodeFallsBackToCityThenProvince() {
        assertEquals("101010200", RegionHolder.findByAdCode("110108")?.id)
        assertEquals("101190401", RegionHolder.findByAdCode("320583")?.id)
        assertEquals("101010100", RegionHolder.findByAdCode("110101")?.id)
        assertNull(RegionHolder.findByAdCode("990101"))
        RegionHolder.findByAdCode("110101")!!.displayName = "天安门"
        assertEquals("北京", RegionHolder.findByAdCode("110101")!!.displayName)
    }
}
