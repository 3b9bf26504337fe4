// Compile-only stand-in for BluetoothKit (com.inuker.bluetooth.library, not served by a registry):
// the types and members named by the dead BLE code of VisualChartControlMainActivity; it does nothing.
package com.inuker.bluetooth.library.connect.options;

public class BleConnectOptions {
    public static class Builder {
        public Builder setConnectRetry(int retry) {
            return this;
        }

        public Builder setConnectTimeout(int timeout) {
            return this;
        }

        public Builder setServiceDiscoverRetry(int retry) {
            return this;
        }

        public Builder setServiceDiscoverTimeout(int timeout) {
            return this;
        }

        public BleConnectOptions build() {
            return new BleConnectOptions();
        }
    }
}
