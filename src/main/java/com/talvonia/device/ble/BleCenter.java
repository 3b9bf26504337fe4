/*
 * Drives the BLE machines through FastBle in a process-wide singleton. scan reports each found
 * device to the BleListener, and connect records the device on success and reports either outcome.
 * The notify methods then subscribe to a characteristic of the recorded device. Notified bytes
 * become UTF-8 text that goes either to this class's data listener or, for a bluetooth box,
 * through TCPCenter.onData. The methods share connectedBleDevice: notifyBle uses it as it stands,
 * while notifyBySocket does nothing unless a notifying characteristic is found.
 */
package com.talvonia.device.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.talvonia.common.util.LogUtils;
import com.talvonia.device.tcp.TCPCenter;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The BLE machines: scans, connects one device and takes what it notifies.
 */
public class BleCenter {
    private static final BleCenter INSTANCE = new BleCenter();
    /**
     * Assigned a device only in onConnectSuccess; connect clears it first, so it stays null while
     * an attempt is pending and after one fails.
     */
    private BleDevice connectedBleDevice;
    /**
     * Read inside FastBle callbacks; while it is null, scan and connection events are dropped.
     */
    private BleListener listener;
    private TCPCenter.DataListener dataListener;

    /**
     * What the device menu shows: devices found, and the outcome of a connection.
     */
    public interface BleListener {
        void onScanning(BleDevice device);

        void onConnect(BleDevice device, boolean success);
    }

    public static BleCenter getInstance() {
        return INSTANCE;
    }

    public void setListener(BleListener listener) {
        this.listener = listener;
    }

    /**
     * Takes what a BLE refractometer notifies, as text; null: it is only logged.
     */
    public void setDataListener(TCPCenter.DataListener dataListener) {
        this.dataListener = dataListener;
    }

    /**
     * null while no device is connected.
     */
    public BleDevice getConnectedBleDevice() {
        return connectedBleDevice;
    }

    public void scan() {
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanning(BleDevice bleDevice) {
                if (listener != null) {
                    listener.onScanning(bleDevice);
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                // The result list is only counted for the log; each device already reached the
                // listener through onScanning.
                LogUtils.d("scan finished, found " + scanResultList.size());
            }
        });
    }

    public void connect(BleDevice bleDevice) {
        connectedBleDevice = null;
        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
            @Override
            public void onConnectSuccess(BleDevice device) {
                connectedBleDevice = device;
                if (listener != null) {
                    listener.onConnect(device, true);
                }
            }

            @Override
            public void onConnectFail(BleDevice device, String reason) {
                LogUtils.d("connect " + device.getMac() + " failed: " + reason);
                if (listener != null) {
                    listener.onConnect(device, false);
                }
            }
        });
    }

    /**
     * The connected device's first characteristic that notifies; null without one.
     */
    public BluetoothGattCharacteristic getNotifyCharacteristic() {
        if (connectedBleDevice == null) {
            return null;
        }
        for (BluetoothGattService service : BleManager.getInstance().getBluetoothGattServices(connectedBleDevice)) {
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                // PROPERTY_NOTIFY is one bit of the property mask, so a characteristic that can
                // also read or write still matches; services and characteristics are searched in
                // the order the stack lists them, and the first match wins.
                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    return characteristic;
                }
            }
        }
        return null;
    }

    /**
     * Takes what the device notifies on the characteristic: logged, and handed to the data listener.
     */
    public void notifyBle(BluetoothGattCharacteristic characteristic) {
        // The caller picks the characteristic, for example the one getNotifyCharacteristic
        // returns.
        notify(characteristic, false);
    }

    /**
     * A bluetooth box: what it notifies is taken as a TCP machine's data is.
     */
    public void notifyBySocket() {
        BluetoothGattCharacteristic characteristic = getNotifyCharacteristic();
        if (characteristic != null) {
            notify(characteristic, true);
        }
    }

    /**
     * Both public notify paths end here; bySocket fixes, for every later packet, where its text is
     * sent.
     */
    private void notify(BluetoothGattCharacteristic characteristic, boolean bySocket) {
        // Service and characteristic are given to FastBle by their UUID strings, taken from the
        // characteristic object itself.
        BleManager.getInstance().notify(connectedBleDevice, characteristic.getService().getUuid().toString(),
                characteristic.getUuid().toString(), new BleNotifyCallback() {
                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        LogUtils.d("ble notify " + data.length + " bytes");
                        // Each notification is decoded on its own; text is not joined across
                        // packets before it is handed on.
                        String text = new String(data, StandardCharsets.UTF_8);
                        if (bySocket) {
                            // TCPCenter logs the text again and passes it to its own DataListener,
                            // not to the one set on this class.
                            TCPCenter.getInstance().onData(text);
                        } else if (dataListener != null) {
                            dataListener.onData(text);
                        }
                    }
                });
    }
}
