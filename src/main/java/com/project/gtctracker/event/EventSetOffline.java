package com.project.gtctracker.event;

/**
 * Posted (sticky) when a device's connection status changes: status true is online.
 */
public class EventSetOffline {

    public Integer deviceId;
    public boolean status;

    public EventSetOffline(Integer deviceId, boolean status) {
        this.deviceId = deviceId;
        this.status = status;
    }
}
