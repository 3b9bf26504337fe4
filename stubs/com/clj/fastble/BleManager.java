// Stand-in for FastBle (com.clj.fastble, not served by a registry), which drives the BLE radio: a
// plain in-memory radio. A run declares the devices in range and the bytes they send through
// StandInRadio; scan reports the declared devices, connect links one, notify delivers its bytes.
package com.clj.fastble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** The radio; callbacks arrive on the main thread. */
public class BleManager {
    private static final BleManager INSTANCE = new BleManager();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void scan(BleScanCallback callback) {
        List<BleDevice> found = new ArrayList<>(StandInRadio.devices);
        main.post(() -> {
            for (BleDevice device : found) {
                callback.onScanning(device);
            }
            callback.onScanFinished(found);
        });
    }

    public void connect(BleDevice device, BleGattCallback callback) {
        main.post(() -> {
            if (StandInRadio.devices.contains(device)) {
                callback.onConnectSuccess(device);
            } else {
                callback.onConnectFail(device, "device out of range");
            }
        });
    }

    /** The device's services: one, with one characteristic that notifies. */
    public List<BluetoothGattService> getBluetoothGattServices(BleDevice device) {
        BluetoothGattService service = new BluetoothGattService(StandInRadio.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(StandInRadio.NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ));
        return Collections.singletonList(service);
    }

    public void notify(BleDevice device, String serviceUuid, String notifyUuid, BleNotifyCallback callback) {
        StandInRadio.listeners.put(device.getMac(), bytes -> main.post(() -> callback.onCharacteristicChanged(bytes)));
    }

    /** What a run uses: the devices in range, and what they send. */
    public static class StandInRadio {
        static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
        static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
        static final List<BleDevice> devices = new ArrayList<>();
        static final java.util.Map<String, java.util.function.Consumer<byte[]>> listeners = new java.util.HashMap<>();

        /** Puts a device in range. */
        public static BleDevice declare(String name, String mac) {
            BleDevice device = new BleDevice(name, mac);
            devices.add(device);
            return device;
        }

        /** The device sends bytes on its notify characteristic; false when nobody listens. */
        public static boolean send(String mac, byte[] bytes) {
            java.util.function.Consumer<byte[]> listener = listeners.get(mac);
            if (listener != null) {
                listener.accept(bytes);
            }
            return listener != null;
        }

        /** No devices in range, no listeners. */
        public static void clear() {
            devices.clear();
            listeners.clear();
        }
    }
}
