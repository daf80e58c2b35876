package com.project.gtctracker.helper.date.calendar;

/**
 * Converts between Jalali and Gregorian dates through the Julian day number. The Jalali leap
 * years follow the 2820-year arithmetic with the known break years, valid for Jalali years
 * -61 to 3177.
 */
public class DateConverter {

    /**
     * Jalali years at which the leap-year cycle restarts.
     */
    private static final int[] BREAKS = {-61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210,
            1635, 2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178};

    /**
     * The Gregorian date of a Jalali date.
     */
    public static CivilDate persianToCivil(PersianDate persian) {
        return julianDayToCivil(persianToJulianDay(persian.getYear(), persian.getMonth(), persian.getDayOfMonth()));
    }

    /**
     * The Jalali date of a Gregorian date.
     */
    public static PersianDate civilToPersian(CivilDate civil) {
        return julianDayToPersian(civilToJulianDay(civil.getYear(), civil.getMonth(), civil.getDayOfMonth()));
    }

    /**
     * For a Jalali year: {years since the last leap year (0 = leap), Gregorian year in which it
     * starts, day of March on which it starts}.
     */
    private static int[] jalaliYearInfo(int jy) {
        int gy = jy + 621;
        int leapJ = -14;
        int jp = BREAKS[0];
        int jump = 0;
        if (jy < jp || jy >= BREAKS[BREAKS.length - 1]) {
            throw new IllegalArgumentException("Jalali year out of range: " + jy);
        }
        for (int i = 1; i < BREAKS.length; i++) {
            int jm = BREAKS[i];
            jump = jm - jp;
            if (jy < jm) {
                break;
            }
            leapJ += jump / 33 * 8 + jump % 33 / 4;
            jp = jm;
        }
        int n = jy - jp;
        leapJ += n / 33 * 8 + (n % 33 + 3) / 4;
        if (jump % 33 == 4 && jump - n == 4) {
            leapJ++;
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
        return new int[]{leap, gy, march};
    }

    private static int civilToJulianDay(int gy, int gm, int gd) {
        int d = (gy + (gm - 8) / 6 + 100100) * 1461 / 4 + (153 * ((gm + 9) % 12) + 2) / 5 + gd - 34840408;
        return d - (gy + 100100 + (gm - 8) / 6) / 100 * 3 / 4 + 752;
    }

    private static CivilDate julianDayToCivil(int jdn) {
        int j = 4 * jdn + 139361631;
        j = j + (4 * jdn + 183187720) / 146097 * 3 / 4 * 4 - 3908;
        int i = j % 1461 / 4 * 5 + 308;
        int gd = i % 153 / 5 + 1;
        int gm = i / 153 % 12 + 1;
        int gy = j / 1461 - 100100 + (8 - gm) / 6;
        return new CivilDate(gy, gm, gd);
    }

    private static int persianToJulianDay(int jy, int jm, int jd) {
        int[] info = jalaliYearInfo(jy);
        return civilToJulianDay(info[1], 3, info[2]) + (jm - 1) * 31 - jm / 7 * (jm - 7) + jd - 1;
    }

    private static PersianDate julianDayToPersian(int jdn) {
        int gy = julianDayToCivil(jdn).getYear();
        int jy = gy - 621;
        int[] info = jalaliYearInfo(jy);
        int k = jdn - civilToJulianDay(gy, 3, info[2]);
        if (k >= 0) {
            if (k <= 185) {
                return new PersianDate(jy, 1 + k / 31, k % 31 + 1);
            }
            k -= 186;
        } else {
            jy--;
            k += 179;
            if (info[0] == 1) {
                k++;
            }
        }
        return new PersianDate(jy, 7 + k / 30, k % 30 + 1);
    }
}
