// Compile-only stand-in for BluetoothKit (com.inuker.bluetooth.library, not served by a registry):
// the types and members named by the dead BLE code of VisualChartControlMainActivity; it does nothing.
package com.inuker.bluetooth.library.model;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BleGattService {
    public UUID getUUID() {
        return null;
    }

    public List<BleGattCharacter> getCharacters() {
        return new ArrayList<>();
    }
}
