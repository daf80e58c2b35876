package com.project.gtctracker.model;

/**
 * A point of a replayed route.
 */
public class ReplayModel {

    private int id;
    private double latitude;
    private double longitude;
    private Integer speed;
    private String englishDate;
    private String persianDate;

    /**
     * The position's id.
     */
    public int getId() {
        return id;
    }

    /**
     * The latitude.
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * The longitude.
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * The speed in km/h.
     */
    public Integer getSpeed() {
        return speed;
    }

    /**
     * The time as yyyy-MM-dd HH:mm:ss (Gregorian).
     */
    public String getEnglishDate() {
        return englishDate;
    }

    /**
     * The time with the date in the Iranian calendar, set by the app.
     */
    public String getPersianDate() {
        return persianDate;
    }

    /**
     * Sets the time with the date in the Iranian calendar.
     */
    public void setPersianDate(String persianDate) {
        this.persianDate = persianDate;
    }
}
