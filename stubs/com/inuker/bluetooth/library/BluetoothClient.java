// Compile-only stand-in for BluetoothKit (com.inuker.bluetooth.library, not served by a registry):
// the types and members named by the dead BLE code of VisualChartControlMainActivity; it does nothing.
package com.inuker.bluetooth.library;

import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.UUID;

/**
 * Every method is empty or gives false, so no response is ever called back, unlike the library,
 * which answers through each response.
 */
public class BluetoothClient {
    public boolean isBluetoothOpened() {
        return false;
    }

    public boolean openBluetooth() {
        return false;
    }

    public void search(SearchRequest request, SearchResponse response) {
    }

    public void connect(String mac, BleConnectOptions options, BleConnectResponse response) {
    }

    public void notify(String mac, UUID service, UUID character, BleNotifyResponse response) {
    }

    public void read(String mac, UUID service, UUID character, BleReadResponse response) {
    }

    public void write(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
    }
}
