package com.project.gtctracker.model;

import java.util.List;

/**
 * The new positions of one device in the position poll, oldest first.
 */
public class GetLocationResponse {

    private String deviceId;
    private List<LastLocation> location;

    /**
     * The device id as text.
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * The positions newer than the one the poll asked from; the last is the current one.
     */
    public List<LastLocation> getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return "GetLocationResponse{deviceId=" + deviceId + ", location=" + location + "}";
    }
}
