// Compile-only stand-in for BluetoothKit (com.inuker.bluetooth.library, not served by a registry):
// the types and members named by the dead BLE code of VisualChartControlMainActivity; it does nothing.
package com.inuker.bluetooth.library.search;

public class SearchResult {
    public String getName() {
        return null;
    }

    public String getAddress() {
        return null;
    }
}
