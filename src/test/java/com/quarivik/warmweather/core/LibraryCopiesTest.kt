/*
 * Tests three components without pixels. The page indicator must follow a ViewPager, the Y-axis
 * renderer must draw labels, grid lines, a zero line, a limit line and an axis line in their
 * configured styles, and the year grid must keep the month while clamping to the allowed range.
 * RecordingCanvas turns the drawing calls into Shape entries, so the checks compare kinds, boxes,
 * colours and widths.
 */
package com.quarivik.warmweather.core

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class LibraryCopiesTest {
    /** What was drawn: kind, bounds, paint colour and stroke width (legacy graphics draw no pixels). */
    data class Shape(val kind: String, val box: RectF, val color: Int, val width: Float, val text: String = "")

    /**
     * The bitmap gives Canvas a valid backing. The overrides never call super, so nothing is drawn
     * into it.
     */
    class RecordingCanvas : Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)) {
        val shapes = ArrayList<Shape>()
        /**
         * The rect is copied so a caller reusing its RectF cannot change shapes already recorded.
         */
        override fun drawRect(rect: RectF, paint: Paint) { shapes += Shape("rect", RectF(rect), paint.color, paint.strokeWidth) }
        override fun drawRoundRect(rect: RectF, rx: Float, ry: Float, paint: Paint) { shapes += Shape("round", RectF(rect), paint.color, paint.strokeWidth) }
        override fun drawLine(x0: Float, y0: Float, x1: Float, y1: Float, paint: Paint) { shapes += Shape("line", RectF(x0, y0, x1, y1), paint.color, paint.strokeWidth) }
        /**
         * A path is recorded by its bounds only, so a horizontal grid line has equal top and
         * bottom at its y.
         */
        override fun drawPath(path: Path, paint: Paint) { shapes += Shape("path", RectF().also { path.computeBounds(it, true) }, paint.color, paint.strokeWidth) }
        /**
         * Text is recorded as a zero-size box at its anchor point with width 0, so box.left and
         * box.top are the x and y passed in.
         */
        override fun drawText(text: String, x: Float, y: Float, paint: Paint) { shapes += Shape("text", RectF(x, y, x, y), paint.color, 0f, text) }
    }

    @Test
    fun pageIndicatorDrawsOneSliderPerPageAndFollowsThePager() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // getCount reads this var, so changing it and calling notifyDataSetChanged changes the
        // page count.
        var pages = 3
        val pager = ViewPager(activity)
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = pages
            override fun isViewFromObject(view: View, obj: Any) = view === obj
            // The view itself is the key object, which matches the identity check in
            // isViewFromObject.
            override fun instantiateItem(container: ViewGroup, position: Int): Any = View(activity).also(container::addView)
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
        }
        val indicator = PageIndicatorView(activity)
        activity.setContentView(FrameLayout(activity).apply { addView(indicator); addView(pager) })
        indicator.setupWithViewPager(pager) // as HomeController does
        // These options stay valid until setIndicatorOptions replaces them. After that, the colour
        // is read from indicator.mIndicatorOptions.
        val o = indicator.mIndicatorOptions
        // Each call draws into a fresh canvas, so shapes from earlier draws never mix in.
        fun drawn() = RecordingCanvas().also { indicator.draw(it) }.shapes
        fun checked(shapes: List<Shape>) = shapes.map { it.color == o.checkedColor }

        var shapes = drawn()
        assertEquals(listOf(true, false, false), checked(shapes))
        assertTrue(shapes.all { it.kind == "round" })
        // Only the checked slider uses the wider width.
        assertEquals(listOf(o.checkedSliderWidth, o.normalSliderWidth, o.normalSliderWidth), shapes.map { it.box.width() })
        assertTrue(shapes.zipWithNext().all { (a, b) -> b.box.left > a.box.right }) // side by side
        indicator.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // The measured size must hold the last slider's right edge and the slider height.
        assertTrue(shapes.last().box.right <= indicator.measuredWidth && o.sliderHeight <= indicator.measuredHeight)

        pager.currentItem = 2
        assertEquals(listOf(false, false, true), checked(drawn()))
        pages = 4
        pager.adapter!!.notifyDataSetChanged()
        // A fourth page is appended after the selected one, so the selection stays at index 2.
        assertEquals(listOf(false, false, true, false), checked(drawn()))

        indicator.setIndicatorOptions(IndicatorOptions().apply { indicatorStyle = IndicatorOptions.STYLE_DASH })
        indicator.refreshIndicator()
        shapes = drawn()
        assertEquals(listOf("rect"), shapes.map { it.kind }.distinct())
        assertEquals(listOf(false, false, true, false), shapes.map { it.color == indicator.mIndicatorOptions.checkedColor })
    }

    @Test
    fun yAxisRendererDrawsLabelsGridAndLimitLinesInTheirOwnStyle() {
        // The content area is 200 px wide and 200 px tall, from x 50 to 250 and y 10 to 210.
        val port = ChartViewPort().apply { contentRect.set(50f, 10f, 250f, 210f) }
        // Values 0 to 40 span 200 px, which is 5 px per unit, and 0 sits at the bottom. For
        // example, 25 maps to 210 − 25 × 5 = 85.
        val transformer = ChartTransformer(port).apply { prepareMatrixValuePx(0f, 10f, 0f, 40f) } // 5 px per unit
        val axis = ChartYAxis().apply {
            entries = floatArrayOf(0f, 10f, 20f, 30f, 40f)
            entryCount = 5
            // Dropping the first label removes "0", leaving four labels.
            drawFirstLabel = false
            textColor = Color.BLUE
            gridColor = Color.GREEN
            gridLineWidth = 2f
            drawZeroLine = true
            zeroLineColor = Color.MAGENTA
            // The line at 5 is disabled, so only the red line at 25 is drawn.
            limitLines = mutableListOf(ChartLimitLine(25f).apply { lineColor = Color.RED; lineWidth = 3f }, ChartLimitLine(5f).apply { enabled = false })
        }
        val renderer = YAxisRenderer(port, axis, transformer)
        val canvas = RecordingCanvas()
        renderer.renderAxisLabels(canvas)
        renderer.renderGridLines(canvas)
        renderer.renderLimitLines(canvas)
        renderer.renderAxisLine(canvas)
        val byKind = canvas.shapes.groupBy { it.kind }

        val labels = byKind.getValue("text")
        assertEquals(listOf("10", "20", "30", "40"), labels.map { it.text })
        // Labels sit xOffset to the left of the content's left edge.
        assertTrue(labels.all { it.color == Color.BLUE && it.box.left == 50f - axis.xOffset })
        // Each step of 10 units is 50 px, and labels rise up the screen as values grow.
        assertEquals(listOf(50f, 50f, 50f), labels.zipWithNext { a, b -> a.box.top - b.box.top })
        // The first label (10) sits at or below its grid line at y 160, because text is drawn from
        // its baseline.
        assertTrue(labels[0].box.top >= 160f)

        fun lines(color: Int) = byKind.getValue("path").filter { it.color == color }.map { it.box.top to it.width }
        // Grid lines run from value 0 at y 210 up to value 40 at y 10, each 2 px wide.
        assertEquals(listOf(210f, 160f, 110f, 60f, 10f).map { it to 2f }, lines(Color.GREEN))
        assertEquals(listOf(210f to 1f), lines(Color.MAGENTA))
        assertEquals(listOf(85f to 3f), lines(Color.RED))
        // Five grid lines, one zero line and one limit line give seven paths.
        assertEquals(7, byKind.getValue("path").size)
        assertTrue(byKind.getValue("path").all { it.box.left == 50f && it.box.right == 250f })
        // The axis line is the single drawLine, running down the left edge of the content area.
        assertEquals(listOf(RectF(50f, 10f, 50f, 210f)), byKind.getValue("line").map { it.box })
    }

    @Test
    fun yearClickKeepsTheMonthAndClampsToTheRange() {
        // Months are built on day 1. Calendar months start at 0.
        fun month(year: Int, month: Int) = Month(CalendarUtils.newCalendar().apply { set(year, month, 1) })
        val start = month(2020, Calendar.SEPTEMBER)
        val end = month(2024, Calendar.MARCH)
        val calendar = CalendarFragment(CalendarConstraints(start, end), month(2022, Calendar.MAY))
        calendar.setSelector(CalendarFragment.Selector.YEAR)
        // Grid positions are year − start.year, so the range from 2020 to 2024 gives five cells;
        // for example, 2023 is at position 3.
        val grid = YearGridAdapter(calendar)
        val parent = FrameLayout(Robolectric.buildActivity(Activity::class.java).setup().get())
        fun clickYear(year: Int) {
            val holder = grid.createViewHolder(parent, 0)
            grid.bindViewHolder(holder, year - start.year)
            holder.textView.performClick()
        }

        assertEquals(5, grid.itemCount)
        clickYear(2023)
        // A year click keeps the current month (May) and returns the selector to days.
        assertEquals(2023 to Calendar.MAY, calendar.currentMonth.year to calendar.currentMonth.month)
        assertEquals(CalendarFragment.Selector.DAY, calendar.selector)
        clickYear(2024)
        // May 2024 is after the March 2024 end, so the end object itself becomes current.
        assertSame(end, calendar.currentMonth)
        clickYear(2020)
        // The month carried over is now March, and March 2020 is before the September 2020 start,
        // so the start object is used.
        assertSame(start, calendar.currentMonth)
    }
}
