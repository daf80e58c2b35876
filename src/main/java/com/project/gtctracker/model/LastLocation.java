package com.project.gtctracker.model;

/**
 * A position report of a device, as the server sends it inside the device list and the
 * position poll.
 */
public class LastLocation {

    private int id;
    private String latitude;
    private String longitude;
    private String speed;
    private String course;
    private String gpsInformation;
    private String createdAt;
    private String updatedAt;

    /**
     * The position's id; newer positions have higher ids.
     */
    public int getId() {
        return id;
    }

    /**
     * The latitude as decimal text.
     */
    public String getLatitude() {
        return latitude;
    }

    /**
     * The longitude as decimal text.
     */
    public String getLongitude() {
        return longitude;
    }

    /**
     * The speed as integer text.
     */
    public String getSpeed() {
        return speed;
    }

    /**
     * Status digits: the first is ACC, the second the engine, '1' meaning on.
     */
    public String getCourse() {
        return course;
    }

    /**
     * The GPS information text.
     */
    public String getGpsInformation() {
        return gpsInformation;
    }

    /**
     * When the position was received.
     */
    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * When the position was last updated.
     */
    public String getUpdatedAt() {
        return updatedAt;
    }

    @Override
    public String toString() {
        return "LastLocation{id=" + id + ", latitude=" + latitude + ", longitude=" + longitude
                + ", speed=" + speed + ", course=" + course + ", createdAt=" + createdAt + "}";
    }
}
