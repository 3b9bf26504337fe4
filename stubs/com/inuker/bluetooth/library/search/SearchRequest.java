// Compile-only stand-in for BluetoothKit (com.inuker.bluetooth.library, not served by a registry):
// the types and members named by the dead BLE code of VisualChartControlMainActivity; it does nothing.
package com.inuker.bluetooth.library.search;

public class SearchRequest {
    public static class Builder {
        public Builder searchBluetoothClassicDevice(int duration) {
            return this;
        }

        public Builder searchBluetoothLeDevice(int duration) {
            return this;
        }

        public SearchRequest build() {
            return new SearchRequest();
        }
    }
}
