// Stand-in for FastBle (com.clj.fastble, not served by a registry), which drives the BLE radio: a
// plain in-memory radio. A run declares the devices in range and the bytes they send through
// StandInRadio; scan reports the declared devices, connect links one, notify delivers its bytes.
package com.clj.fastble.data;

/** A BLE device in range. */
public class BleDevice {
    private final String name;
    private final String mac;

    public BleDevice(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }
}
