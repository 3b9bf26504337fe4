// Stand-in for FastBle (com.clj.fastble, not served by a registry), which drives the BLE radio: a
// plain in-memory radio. A run declares the devices in range and the bytes they send through
// StandInRadio; scan reports the declared devices, connect links one, notify delivers its bytes.
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

public abstract class BleScanCallback {
    /** One device found. */
    public abstract void onScanning(BleDevice bleDevice);

    /** The scan is over; all devices found. */
    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
