/*
 * Binds one 40-day weather calendar row: it titles the current month, hands a copy of items to the
 * calendar view, and wires a swipe listener plus previous and next arrow listeners that share the
 * same lastPage and formatter, with the two arrows also sharing one Calendar instance. monthOffset
 * is the page state those listeners receive through this delegate, and bindNavigation turns it
 * into arrow visibility. Each bind builds fresh listeners, so a recycled holder never keeps the
 * previous row's lastPage.
 */
package com.quarivik.warmweather.core

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class Days40CalendarDelegate : BaseItem() {
    /**
     * Index of the page on show; bindNavigation treats 0 as the first page and lastPage as the
     * last.
     */
    var monthOffset: Int = 0

    class CalendarViewHolder(
            val binding: BeautyLayoutDay40CalendarItemBinding,
            parentAdapter: Adapter<*>?
    ) : FlexibleViewHolder(binding.getRoot(), parentAdapter, false)

    val items: ArrayList<Day40Item> = ArrayList()

    override fun hashCode(): Int {
        return items.hashCode()
    }

    override fun createViewHolder(view: View, adapter: Adapter<*>?): RecyclerView.ViewHolder {
        return CalendarViewHolder(BeautyLayoutDay40CalendarItemBinding.bind(view), adapter)
    }

    override fun bindViewHolder(
            adapter: Adapter<*>?,
            holder: RecyclerView.ViewHolder,
            position: Int,
            payloads: MutableList<Any>?
    ) {
        val viewHolder = holder as CalendarViewHolder
        val calendar = Calendar.getInstance()
        val dateFormat = SimpleDateFormat("yyyy年MM月", Locale.getDefault())
        // DAY_OF_WEEK is 1 for Sunday through 7 for Saturday, so this is today's weekday as 0 to
        // 6.
        val firstDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1
        // Index of the last page: 40 items with an offset of 3 fill 43 cells, (43 - 1) / 21.0 = 1.95, so 1.
        val lastPage = ((items.size + firstDayOfWeek - 1) / 21.0f).toInt()
        viewHolder.binding.tvCurrentMonth.setText(dateFormat.format(calendar.getTime()))
        // A copy is passed, so later edits to items do not change the list the calendar view was
        // given here.
        viewHolder.binding.weatherCalendar.setData(ArrayList(items))
        viewHolder.binding.weatherCalendar.setSwipeListener(CalendarSwipeListener(this, viewHolder, lastPage, dateFormat))

        viewHolder.binding.ivLastMonth.setOnClickListener(MonthNavClickListener(0, lastPage, this, viewHolder, calendar, dateFormat))
        viewHolder.binding.ivNextMonth.setOnClickListener(MonthNavClickListener(1, lastPage, this, viewHolder, calendar, dateFormat))
    }

    override fun getLayoutId(): Int {
        return R.layout.beauty_layout_day40_calendar_item
    }

    /**
     * Two delegates are equal only when they are the same object, even if their items match.
     */
    override fun equals(other: Any?): Boolean {
        return other === this
    }

    companion object {
        @JvmStatic
        fun bindNavigation(delegate: Days40CalendarDelegate, holder: CalendarViewHolder, lastPage: Int) {
            // Branches are tested in order, so offset 0 takes the first-page case before lastPage
            // is compared.
            when (delegate.monthOffset) {
                0 -> {
                    holder.binding.ivLastMonth.setVisibility(View.GONE)
                    holder.binding.ivNextMonth.setVisibility(View.VISIBLE)
                }
                lastPage -> {
                    holder.binding.ivLastMonth.setVisibility(View.VISIBLE)
                    holder.binding.ivNextMonth.setVisibility(View.GONE)
                }
                else -> {
                    holder.binding.ivLastMonth.setVisibility(View.VISIBLE)
                    holder.binding.ivNextMonth.setVisibility(View.VISIBLE)
                }
            }
        }
    }

}
