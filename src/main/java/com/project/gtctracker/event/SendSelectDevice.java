package com.project.gtctracker.event;

/**
 * A device was added to the selection.
 */
public class SendSelectDevice {

    private Integer pkId;

    public SendSelectDevice(Integer pkId) {
        this.pkId = pkId;
    }

    /**
     * The device's id.
     */
    public Integer getPkId() {
        return pkId;
    }
}
