package com.project.gtctracker.helper.date.calendar;

/**
 * A Jalali (Persian solar hijri) calendar date; the month runs from 1 (Farvardin) to 12 (Esfand).
 */
public class PersianDate {

    private final int year;
    private final int month;
    private final int dayOfMonth;

    /**
     * A Jalali date from its year, month (1-12) and day of month.
     */
    public PersianDate(int year, int month, int dayOfMonth) {
        this.year = year;
        this.month = month;
        this.dayOfMonth = dayOfMonth;
    }

    /**
     * The Jalali year.
     */
    public int getYear() {
        return year;
    }

    /**
     * The Jalali month, 1 for Farvardin.
     */
    public int getMonth() {
        return month;
    }

    /**
     * The day of the month, from 1.
     */
    public int getDayOfMonth() {
        return dayOfMonth;
    }
}
