package com.project.gtctracker.helper.date;

import com.project.gtctracker.helper.date.calendar.CivilDate;
import com.project.gtctracker.helper.date.calendar.DateConverter;
import com.project.gtctracker.helper.date.calendar.PersianDate;

import java.util.Calendar;

/**
 * The Jalali date of a moment, taken in the device's time zone.
 */
public class PersianCalendar {

    private final PersianDate date;

    /**
     * The Jalali date of the given time in milliseconds since the epoch.
     */
    public PersianCalendar(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        date = DateConverter.civilToPersian(new CivilDate(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
    }

    /**
     * The Jalali year.
     */
    public int getPersianYear() {
        return date.getYear();
    }

    /**
     * The Jalali month, 1 for Farvardin.
     */
    public int getPersianMonth() {
        return date.getMonth();
    }

    /**
     * The day of the Jalali month, from 1.
     */
    public int getPersianDay() {
        return date.getDayOfMonth();
    }
}
