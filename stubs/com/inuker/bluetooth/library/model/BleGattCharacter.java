// Compile-only stand-in for BluetoothKit (com.inuker.bluetooth.library, not served by a registry):
// the types and members named by the dead BLE code of VisualChartControlMainActivity; it does nothing.
package com.inuker.bluetooth.library.model;

import java.util.UUID;

public class BleGattCharacter {
    public UUID getUuid() {
        return null;
    }
}
