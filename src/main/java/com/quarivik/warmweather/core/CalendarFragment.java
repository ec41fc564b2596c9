package com.quarivik.warmweather.core;

/**
 * State of a month picker with a day view and a year grid (Material's MaterialCalendar keeps it
 * package-private): the month shown, its allowed range and the visible selector.
 */
public class CalendarFragment {
    public enum Selector { DAY, YEAR }

    public final CalendarConstraints constraints;
    public Month currentMonth;
    public Selector selector = Selector.DAY;

    public CalendarFragment(CalendarConstraints constraints, Month currentMonth) {
        this.constraints = constraints;
        this.currentMonth = currentMonth;
    }

    public void setCurrentMonth(Month month) {
        currentMonth = month;
    }

    public void setSelector(Selector selector) {
        this.selector = selector;
    }
}
