package com.project.gtctracker.helper.date;

import static org.junit.Assert.assertEquals;

import com.project.gtctracker.helper.date.calendar.CivilDate;
import com.project.gtctracker.helper.date.calendar.DateConverter;
import com.project.gtctracker.helper.date.calendar.PersianDate;

import org.junit.Test;

import java.util.Calendar;

/**
 * The replay screens send Jalali dates picked in either calendar: the conversion must hold both
 * ways, across a Jalali leap day.
 */
public class JalaliDateTest {

    @Test
    public void jalaliAndGregorianConvertBothWays() {
        // 1403 is a leap year: its 30 Esfand is 20 March 2025, the day before Nowruz 1404
        CivilDate civil = DateConverter.persianToCivil(new PersianDate(1403, 12, 30));
        assertEquals(2025, civil.getYear());
        assertEquals(3, civil.getMonth());
        assertEquals(20, civil.getDayOfMonth());
        assertEquals("1404/01/01", new CalendarTool(2025, 3, 21).getIranianDate());

        Calendar calendar = Calendar.getInstance();
        calendar.set(2020, Calendar.MARCH, 20, 0, 0, 0);
        PersianCalendar nowruz = new PersianCalendar(calendar.getTimeInMillis());
        assertEquals(1399, nowruz.getPersianYear());
        assertEquals(1, nowruz.getPersianMonth());
        assertEquals(1, nowruz.getPersianDay());
    }
}
