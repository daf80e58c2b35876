package com.project.gtctracker.helper.date;

import com.project.gtctracker.helper.date.calendar.CivilDate;
import com.project.gtctracker.helper.date.calendar.DateConverter;
import com.project.gtctracker.helper.date.calendar.PersianDate;

import java.util.Locale;

/**
 * Gives the Jalali (Iranian) date of a Gregorian date.
 */
public class CalendarTool {

    private final PersianDate iranian;

    /**
     * From a Gregorian year, month (1-12) and day.
     */
    public CalendarTool(int year, int month, int day) {
        iranian = DateConverter.civilToPersian(new CivilDate(year, month, day));
    }

    /**
     * The Jalali date as "yyyy/MM/dd".
     */
    public String getIranianDate() {
        return String.format(Locale.ENGLISH, "%04d/%02d/%02d", iranian.getYear(), iranian.getMonth(), iranian.getDayOfMonth());
    }
}
