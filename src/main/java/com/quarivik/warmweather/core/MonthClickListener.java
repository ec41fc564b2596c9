/*
 * Handles a tap on a year cell. It takes the month the calendar currently shows, moves it into the
 * tapped year, clamps it between the constraints' start and end, shows it, and switches the
 * selector to day view.
 */
package com.quarivik.warmweather.core;

import android.view.View;

import java.util.Calendar;

public class MonthClickListener implements View.OnClickListener {

    public final int year;
    public final YearGridAdapter owner;

    public MonthClickListener(YearGridAdapter owner, int year) {
        this.owner = owner;
        this.year = year;
    }

    @Override
    public void onClick(View v) {
        int newMonth = owner.calendar.currentMonth.month;
        Calendar newCalendar = CalendarUtils.newCalendar();
        newCalendar.set(Calendar.YEAR, year);
        newCalendar.set(Calendar.MONTH, newMonth);
        Month newMonthObj = new Month(newCalendar);
        CalendarConstraints constraints = owner.calendar.constraints;
        // Clamping example: if the new month falls before constraints.start, start itself becomes
        // the current month; past end works the same way.
        if (newMonthObj.compareTo(constraints.start) < 0) {
            newMonthObj = constraints.start;
        } else if (newMonthObj.compareTo(constraints.end) > 0) {
            newMonthObj = constraints.end;
        }


        owner.calendar.setCurrentMonth(newMonthObj);
        owner.calendar.setSelector(CalendarFragment.Selector.DAY);
    }
}
