package com.project.gtctracker.event;

import com.project.gtctracker.model.DeviceInformation;

import java.util.List;

/**
 * A device action picked in the device list (isFrom: control, safe, setting or replay), or, with
 * an empty isFrom, the devices now selected.
 */
public class SendDeviceEvent {

    public DeviceInformation device;
    public List<DeviceInformation> deviceList;
    public String isFrom;

    public SendDeviceEvent(DeviceInformation device, List<DeviceInformation> deviceList, String isFrom) {
        this.device = device;
        this.deviceList = deviceList;
        this.isFrom = isFrom;
    }
}
