// Stand-in for FastBle (com.clj.fastble, not served by a registry), which drives the BLE radio: a
// plain in-memory radio. A run declares the devices in range and the bytes they send through
// StandInRadio; scan reports the declared devices, connect links one, notify delivers its bytes.
package com.clj.fastble.callback;

public abstract class BleNotifyCallback {
    /** Bytes the device sent on the characteristic. */
    public abstract void onCharacteristicChanged(byte[] data);
}
