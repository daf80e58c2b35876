package com.project.gtctracker.helper.date.calendar;

/**
 * A Gregorian calendar date; the month runs from 1 to 12.
 */
public class CivilDate {

    private final int year;
    private final int month;
    private final int dayOfMonth;

    /**
     * A Gregorian date from its year, month (1-12) and day of month.
     */
    public CivilDate(int year, int month, int dayOfMonth) {
        this.year = year;
        this.month = month;
        this.dayOfMonth = dayOfMonth;
    }

    /**
     * The Gregorian year.
     */
    public int getYear() {
        return year;
    }

    /**
     * The Gregorian month, 1 for January.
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
