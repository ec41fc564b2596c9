/*
 * Exercises the city screens (managing saved cities, searching, browsing the full list and the
 * province chooser) through their RecyclerViews under Robolectric. setUp points TestEnv at the
 * test server and resets RegionHolder, and save seeds saved cities by making each one current in
 * turn, so the last id given ends up current. rows forces a measure and layout so the RecyclerView
 * binds its visible rows before they are read; names and click build on it. assertPicked bundles
 * what every successful pick must show: the current region, the saved list, loaded weather, a
 * region-changed broadcast and a MainActivity start.
 */
package com.oh.app.modules.cityManager

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.R
import com.oh.app.TestEnv
import com.oh.app.main.MainActivity
import com.quarivik.warmweather.core.RegionHolder
import com.quarivik.warmweather.core.WeatherRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CityManagerTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestEnv.useStubServer()
        RegionHolder.init()
    }

    /**
     * The manage test expects every id passed here to be listed as saved, so setCurrentRegion is
     * relied on to save the region as well as make it current.
     */
    private fun save(vararg ids: String) = ids.forEach { RegionHolder.setCurrentRegion(RegionHolder.findById(it)!!) }

    private fun rows(list: RecyclerView): List<CityRow> {
        // Without a measure and layout pass, a RecyclerView built in a test has no child views,
        // and the list returned would be empty.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // Only attached rows are read, so a list longer than one 1920-pixel screen yields just its
        // first visible rows.
        return (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) as CityRow }
    }

    private fun names(list: RecyclerView) = rows(list).map { it.tvName.text.toString() }

    /**
     * first throws NoSuchElementException when no visible row has this name, so the test fails at
     * the click.
     */
    private fun click(list: RecyclerView, name: String) = rows(list).first { it.tvName.text.toString() == name }.itemView.performClick()

    /** Picking a city: its weather is loaded, it is saved and current, the change is broadcast, the main screen opens. */
    private fun assertPicked(screen: Activity, id: String, broadcastsBefore: Int) {
        // Polls because the pick completes asynchronously, and the checks below would fail if run
        // before the region changes.
        assertTrue(TestEnv.waitUntil { RegionHolder.getCurrentRegion()?.id == id })
        assertTrue(RegionHolder.getRegionList().any { it.id == id })
        assertNotNull(WeatherRepository.getWeatherData(id))
        // Only broadcasts sent after broadcastsBefore count, so a region change broadcast earlier
        // in the test cannot satisfy this check.
        assertTrue(shadowOf(app).broadcastIntents.drop(broadcastsBefore).any { it.action == "app.weather.repository.ACTION_REGION_CHANGED" })
        assertEquals(MainActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
    }

    @Test
    fun manageListsSavedCitiesAndOpensAddingAndChoosing() {
        save("101010100", "101020100")
        val manage = Robolectric.buildActivity(CityManageActivity::class.java).setup().get()
        val list = manage.findViewById<RecyclerView>(R.id.rv_cities)
        // Rows follow save order, and only the current region, the last one saved, carries a mark.
        assertEquals(listOf("北京" to "", "上海" to "当前"), rows(list).map { it.tvName.text.toString() to it.tvMark.text.toString() })
        manage.findViewById<View>(R.id.tv_add).performClick()
        assertEquals(CityAddActivity::class.java.name, shadowOf(manage).nextStartedActivity.component?.className)
        manage.findViewById<View>(R.id.tv_choose).performClick()
        assertEquals(CityChooseActivity::class.java.name, shadowOf(manage).nextStartedActivity.component?.className)

        // Tapping a saved city makes it current and opens the main screen at once, with no wait
        // needed.
        click(list, "北京")
        assertEquals("101010100", RegionHolder.getCurrentRegion()?.id)
        assertEquals(MainActivity::class.java.name, shadowOf(manage).nextStartedActivity.component?.className)
        // Row 1 is the second saved city; deleting it leaves a single row.
        rows(list)[1].ivDelete.performClick()
        assertEquals(listOf("北京"), names(list))
    }

    @Test
    fun searchListsMatchingCitiesAndPickingOneMakesItCurrent() {
        save("101010100")
        val add = Robolectric.buildActivity(CityAddActivity::class.java).setup().get()
        // A query with no match shows the no-result label; the wait covers the asynchronous
        // search.
        add.binding.etSearch.setText("纽约")
        assertTrue(TestEnv.waitUntil { add.binding.tvNoResult.visibility == View.VISIBLE })
        add.binding.etSearch.setText("上海")
        assertTrue(TestEnv.waitUntil { add.searchResult.isNotEmpty() })
        assertEquals(View.GONE, add.binding.tvNoResult.visibility)
        // While results are shown, both the no-result label and the full city list are hidden.
        assertEquals(View.GONE, add.binding.rvCityList.visibility)
        assertEquals(listOf("上海", "闵行", "宝山", "浦东新区"), names(add.binding.rvSearchResult))

        // The broadcast count is taken before the click, so assertPicked checks only the
        // broadcasts this pick causes.
        val broadcasts = shadowOf(app).broadcastIntents.size
        click(add.binding.rvSearchResult, "上海")
        assertPicked(add, "101020100", broadcasts)
    }

    // The full list marks saved cities; a city whose weather does not load is not added
    @Test
    fun cityListAddsACityOnlyOnceItsWeatherLoads() {
        save("101020100")
        val add = Robolectric.buildActivity(CityAddActivity::class.java).setup().get()
        val list = add.binding.rvCityList
        assertEquals("已添加", rows(list).first { it.tvName.text.toString() == "上海" }.tvMark.text.toString())
        // Picking this city ends in the network error toast, and the saved list keeps only the
        // city it held before.
        click(list, "海淀")
        assertTrue(TestEnv.waitUntil { ShadowToast.getTextOfLatestToast() == "网络开小差了，请稍后再试" })
        assertEquals(listOf("101020100"), RegionHolder.getRegionList().map { it.id })

        val broadcasts = shadowOf(app).broadcastIntents.size
        click(list, "北京")
        assertPicked(add, "101010100", broadcasts)
    }

    @Test
    fun chooserGoesFromProvinceToCityAndPicksIt() {
        save("101020100")
        val choose = Robolectric.buildActivity(CityChooseActivity::class.java).setup().get()
        val list = choose.findViewById<RecyclerView>(R.id.rv_choose)
        val title = choose.findViewById<TextView>(R.id.tv_title)
        assertEquals(listOf("北京", "上海", "天津"), names(list).take(3))
        // A province tap switches the list to its cities and the title to the province name; back
        // then returns to the province list instead of finishing.
        click(list, "北京")
        assertEquals("北京", title.text.toString())
        assertEquals(listOf("北京", "海淀", "朝阳", "顺义"), names(list))
        choose.onBackPressed()
        assertEquals("选择省份", title.text.toString())
        assertFalse(choose.isFinishing)

        // Re-enters the province; the next click, on the city row with the same name, is the
        // actual pick.
        click(list, "北京")
        val broadcasts = shadowOf(app).broadcastIntents.size
        click(list, "北京")
        assertPicked(choose, "101010100", broadcasts)
    }
}
