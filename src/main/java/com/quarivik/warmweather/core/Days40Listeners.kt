package com.quarivik.warmweather.core

import android.content.Context
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import android.graphics.Canvas
import android.widget.TextView
import com.oh.app.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Shows calendar page [page]: offset, grid, month header (of the page's first day from today on) and arrows. */
private fun showCalendarPage(
    delegate: Days40CalendarDelegate, holder: Days40CalendarDelegate.CalendarViewHolder, page: Int, lastPage: Int,
    format: SimpleDateFormat
) {
    delegate.monthOffset = page
    val calendar = holder.binding.weatherCalendar
    calendar.showPage(page)
    val start = calendar.pageStart(page).time
    holder.binding.tvCurrentMonth.text = format.format(if (page == 0) java.util.Date() else start)
    Days40CalendarDelegate.bindNavigation(delegate, holder, lastPage)
}

/** A fling on the calendar moves one page, within 0..lastPage. */
class CalendarSwipeListener(
    val delegate: Days40CalendarDelegate, val holder: Days40CalendarDelegate.CalendarViewHolder,
    val lastPage: Int, val format: SimpleDateFormat
) {
    fun onSwipe(next: Boolean) {
        val page = (delegate.monthOffset + if (next) 1 else -1).coerceIn(0, lastPage)
        if (page != delegate.monthOffset) showCalendarPage(delegate, holder, page, lastPage, format)
    }
}

/** Previous (0) / next (1) page buttons of the calendar. */
class MonthNavClickListener(
    val direction: Int, val lastPage: Int, val delegate: Days40CalendarDelegate,
    val holder: Days40CalendarDelegate.CalendarViewHolder, val calendar: Calendar, val format: SimpleDateFormat
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val page = (delegate.monthOffset + if (direction == 1) 1 else -1).coerceIn(0, lastPage)
        showCalendarPage(delegate, holder, page, lastPage, format)
    }
}

/** Chart marker: the touched day's date and max/min, pinned to the top of a chart [chartHeight] px high. */
class TemperatureMarkerView(context: Context, layoutRes: Int, private val chartHeight: Float) : MarkerView(context, layoutRes) {
    private val text: TextView = findViewById(R.id.tv_marker)

    override fun refreshContent(e: Entry, highlight: Highlight) {
        (e.data as? Day40Item)?.let {
            text.text = "${SimpleDateFormat("MM/dd", Locale.getDefault()).format(it.date)}\n${it.maxTemperature}°/${it.minTemperature}°"
        }
        super.refreshContent(e, highlight)
    }

    override fun draw(canvas: Canvas, posX: Float, posY: Float) = super.draw(canvas, posX, minOf(height.toFloat(), chartHeight))
}

/** Lists every day's max/min temperature of the trend. */
internal class TemperatureDetailClickListener(val adapter: TemperatureTrendAdapter) : View.OnClickListener {
    override fun onClick(v: View) {
        val format = SimpleDateFormat("MM/dd", Locale.getDefault())
        val rows = adapter.items.map { "${format.format(it.date)}  ${it.maxTemperature}°/${it.minTemperature}°" }
        AlertDialog.Builder(v.context).setTitle("气温详情").setItems(rows.toTypedArray(), null)
            .setPositiveButton(android.R.string.ok, null).show()
    }
}
