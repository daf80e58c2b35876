package com.project.gtctracker.model;

import java.util.List;

/**
 * The safe zones of one device.
 */
public class FenceModel {

    private int deviceId;
    private List<Fence> fence;

    /**
     * The device id.
     */
    public int getDeviceId() {
        return deviceId;
    }

    /**
     * The device's zones.
     */
    public List<Fence> getFence() {
        return fence;
    }
}
