package com.quarivik.warmweather.core

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.util.Calendar
import java.util.TimeZone

// Own counterparts of Material's date-picker internals that MonthClickListener uses (package-private in Material):
// Month, CalendarConstraints, UtcDates.getUtcCalendar and the year grid.

/** A year and a month (Calendar.MONTH, 0-based). */
class Month(calendar: Calendar) : Comparable<Month> {
    @JvmField val year = calendar[Calendar.YEAR]
    @JvmField val month = calendar[Calendar.MONTH]

    override fun compareTo(other: Month) = compareValuesBy(this, other, { it.year }, { it.month })
}

/** The first and last month that may be shown. */
class CalendarConstraints(@JvmField val start: Month, @JvmField val end: Month)

object CalendarUtils {
    /** An empty UTC calendar (1 January 1970) to set fields on. */
    @JvmStatic
    fun newCalendar(): Calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { clear() }
}

/** The years of the calendar's range; clicking one shows that year's month in the day view. */
class YearGridAdapter(@JvmField val calendar: CalendarFragment) : RecyclerView.Adapter<YearGridAdapter.ViewHolder>() {
    class ViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    override fun getItemCount() = calendar.constraints.end.year - calendar.constraints.start.year + 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(TextView(parent.context).apply { gravity = Gravity.CENTER; setPadding(0, 24, 0, 24) })

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val year = calendar.constraints.start.year + position
        holder.textView.text = year.toString()
        holder.textView.isSelected = year == calendar.currentMonth.year
        holder.textView.setOnClickListener(MonthClickListener(this, year))
    }
}
