package com.project.gtctracker.event;

/**
 * A device was taken out of the selection.
 */
public class SendRemoveDevice {

    private Integer pkId;

    public SendRemoveDevice(Integer pkId) {
        this.pkId = pkId;
    }

    /**
     * The device's id.
     */
    public Integer getPkId() {
        return pkId;
    }
}
