// Stand-in for com.serenegiant.usb.USBMonitor of the UVCCamera library (not served by a registry),
// with only the members the refraction engines call. It watches StandInCamera: register() and
// StandInCamera.attach() report onAttach, requestPermission grants at once (hasPermission tells)
// and reports onConnect, StandInCamera.detach() reports onDisconnect and onDettach. Callbacks run
// on the main looper, and none after destroy().
package com.serenegiant.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.Iterator;

public final class USBMonitor {
    public interface OnDeviceConnectListener {
        void onAttach(UsbDevice device);

        void onDettach(UsbDevice device);

        void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew);

        void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock);

        void onCancel(UsbDevice device);
    }

    /** The handle of an opened device; the stand-in keeps nothing in it. */
    public static final class UsbControlBlock {
        UsbControlBlock() {
        }
    }

    private final OnDeviceConnectListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private UsbControlBlock block;

    public USBMonitor(Context context, OnDeviceConnectListener listener) {
        this.listener = listener;
    }

    public void register() {
        StandInCamera.monitors.add(this);
        if (StandInCamera.attached) {
            attached();
        }
    }

    public void destroy() {
        StandInCamera.monitors.remove(this);
    }

    public Iterator<UsbDevice> getDevices() {
        return StandInCamera.attached ? Collections.singletonList(StandInCamera.device).iterator()
                : Collections.<UsbDevice>emptyIterator();
    }

    public boolean hasPermission(UsbDevice device) {
        return StandInCamera.attached && StandInCamera.permitted;
    }

    /** Grants at once: onConnect follows on the main looper unless already connected. */
    public boolean requestPermission(UsbDevice device) {
        StandInCamera.permitted = StandInCamera.attached;
        post(() -> {
            if (StandInCamera.attached && block == null) {
                block = new UsbControlBlock();
                listener.onConnect(device, block, true);
            }
        });
        return false;
    }

    void attached() {
        post(() -> listener.onAttach(StandInCamera.device));
    }

    void detached() {
        post(() -> {
            if (block != null) {
                UsbControlBlock closed = block;
                block = null;
                listener.onDisconnect(StandInCamera.device, closed);
            }
            listener.onDettach(StandInCamera.device);
        });
    }

    private void post(Runnable event) {
        handler.post(() -> {
            if (StandInCamera.monitors.contains(this)) {
                event.run();
            }
        });
    }
}
