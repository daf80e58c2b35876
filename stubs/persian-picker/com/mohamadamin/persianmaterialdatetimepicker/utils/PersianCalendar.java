// Stand-in for PersianCalendar of the Persian material date/time picker library
// (com.mohamadamin.persianmaterialdatetimepicker), which no registry serves.
package com.mohamadamin.persianmaterialdatetimepicker.utils;

import java.util.GregorianCalendar;

/**
 * A Gregorian calendar that also reads its date in the Jalali (Persian solar) calendar. The
 * Jalali date is worked out from the Gregorian date each time it is read, with the 33-year
 * leap cycles of the astronomical calendar (valid for Jalali years -61 to 3177).
 */
public class PersianCalendar extends GregorianCalendar {

    /** Jalali years at which the leap-year cycle breaks. */
    private static final int[] BREAKS = {-61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210,
            1635, 2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178};

    /**
     * The current date and time.
     */
    public PersianCalendar() {
        super();
    }

    /**
     * The given instant.
     *
     * @param millis milliseconds since the epoch
     */
    public PersianCalendar(long millis) {
        super();
        setTimeInMillis(millis);
    }

    /**
     * @return the Jalali year, e.g. 1403
     */
    public int getPersianYear() {
        return toJalali()[0];
    }

    /**
     * @return the Jalali month, 0-based (0 = Farvardin, 11 = Esfand)
     */
    public int getPersianMonth() {
        return toJalali()[1] - 1;
    }

    /**
     * @return the Jalali day of the month, 1-based
     */
    public int getPersianDay() {
        return toJalali()[2];
    }

    /** Jalali year, 1-based month and day of this calendar's Gregorian date. */
    private int[] toJalali() {
        int jdn = gregorianToDay(get(YEAR), get(MONTH) + 1, get(DAY_OF_MONTH));
        int gy = get(YEAR);
        int jy = gy - 621;
        int[] cal = jalaliYear(jy);
        int k = jdn - gregorianToDay(gy, 3, cal[1]);
        if (k >= 0) {
            if (k <= 185) {
                return new int[]{jy, 1 + k / 31, k % 31 + 1};
            }
            k -= 186;
        } else {
            jy -= 1;
            k += 179;
            if (cal[0] == 1) {
                k += 1;
            }
        }
        return new int[]{jy, 7 + k / 30, k % 30 + 1};
    }

    /**
     * For Jalali year jy: the years since the last leap year (0 = leap) of the year, and the
     * day of March (of Gregorian year jy + 621) on which Farvardin 1 falls.
     */
    private static int[] jalaliYear(int jy) {
        int gy = jy + 621;
        int leapJ = -14;
        int jp = BREAKS[0];
        int jump = 0;
        for (int i = 1; i < BREAKS.length; i++) {
            int jm = BREAKS[i];
            jump = jm - jp;
            if (jy < jm) {
                break;
            }
            leapJ += jump / 33 * 8 + (jump % 33) / 4;
            jp = jm;
        }
        int n = jy - jp;
        leapJ += n / 33 * 8 + (n % 33 + 3) / 4;
        if (jump % 33 == 4 && jump - n == 4) {
            leapJ += 1;
        }
        int leapG = gy / 4 - (gy / 100 + 1) * 3 / 4 - 150;
        int march = 20 + leapJ - leapG;
        if (jump - n < 6) {
            n = n - jump + (jump + 4) / 33 * 33;
        }
        int leap = ((n + 1) % 33 - 1) % 4;
        if (leap == -1) {
            leap = 4;
        }
        return new int[]{leap, march};
    }

    /** Julian day number of a Gregorian date (month 1-based). */
    private static int gregorianToDay(int gy, int gm, int gd) {
        int d = (gy + (gm - 8) / 6 + 100100) * 1461 / 4 + (153 * ((gm + 9) % 12) + 2) / 5 + gd - 34840408;
        return d - (gy + 100100 + (gm - 8) / 6) / 100 * 3 / 4 + 752;
    }
}
