package com.talvonia.eyehealth.common.entity;

import com.clj.fastble.data.BleDevice;

/**
 * A BLE device of the device menu and its state: 0 found, 1 connecting, 2 connected.
 */
public class DevicesSection {
    private final BleDevice device;
    private int statusConnect;

    public DevicesSection(BleDevice device) {
        this.device = device;
    }

    public BleDevice getDevice() {
        return device;
    }

    public int getStatusConnect() {
        return statusConnect;
    }

    public void setStatusConnect(int statusConnect) {
        this.statusConnect = statusConnect;
    }
}
