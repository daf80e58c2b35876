package com.project.gtctracker.event;

/**
 * Posted (sticky) after a device was added.
 */
public class AddNewDevice {

    public boolean added;

    public AddNewDevice(boolean added) {
        this.added = added;
    }
}
