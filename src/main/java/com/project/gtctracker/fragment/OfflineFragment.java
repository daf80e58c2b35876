package com.project.gtctracker.fragment;

import com.project.gtctracker.model.DeviceInformation;

/**
 * Device tab "offline": the devices whose isConnected is not 1, with the same rows and actions as
 * the "all" tab.
 */
public class OfflineFragment extends AllDeviceFragment {

    @Override
    protected boolean isShown(DeviceInformation device) {
        return device.getIsConnected() != 1;
    }
}
