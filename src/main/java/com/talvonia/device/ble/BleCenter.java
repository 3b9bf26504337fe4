package com.talvonia.device.ble;

import com.clj.fastble.data.BleDevice;

/**
 * The BLE machines.
 */
public class BleCenter {
    private static final BleCenter INSTANCE = new BleCenter();
    private BleDevice connectedBleDevice;

    public static BleCenter getInstance() {
        return INSTANCE;
    }

    /**
     * null while no device is connected.
     */
    public BleDevice getConnectedBleDevice() {
        return connectedBleDevice;
    }
}
