// Compile-only stand-in for BluetoothKit (com.inuker.bluetooth.library, not served by a registry):
// the types and members named by the dead BLE code of VisualChartControlMainActivity; it does nothing.
package com.inuker.bluetooth.library.connect.response;

import java.util.UUID;

public interface BleNotifyResponse {
    void onNotify(UUID service, UUID character, byte[] value);

    void onResponse(int code);
}
