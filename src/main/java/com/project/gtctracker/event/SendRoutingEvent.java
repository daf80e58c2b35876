package com.project.gtctracker.event;

import com.project.gtctracker.model.DeviceInformation;

import java.util.List;

/**
 * Posted (sticky) to the map screen: the devices to show (isFrom "main"), or one device added
 * ("drawer") or removed ("remove") in its drawer.
 */
public class SendRoutingEvent {

    public DeviceInformation device;
    public List<DeviceInformation> deviceList;
    public String isFrom;

    public SendRoutingEvent(DeviceInformation device, List<DeviceInformation> deviceList, String isFrom) {
        this.device = device;
        this.deviceList = deviceList;
        this.isFrom = isFrom;
    }
}
