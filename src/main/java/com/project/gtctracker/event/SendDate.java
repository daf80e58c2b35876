package com.project.gtctracker.event;

/**
 * A date picked in the Jalali date picker, as "year-month-day".
 */
public class SendDate {

    public String date;

    public SendDate(String date) {
        this.date = date;
    }
}
