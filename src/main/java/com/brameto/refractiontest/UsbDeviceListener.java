/*
 * Connects USB monitor events to a RefractionMeter. An attach schedules a delayed permission
 * request. A connect opens the camera on the granted control block, starts preview into the
 * owner's surface and then starts IO polling. A disconnect stops polling and sampling and queues a
 * DisconnectTask on the thread pool. Cancel and detach only post message 5 with a text to the
 * owner's handler.
 */
package com.brameto.refractiontest;

import android.hardware.usb.UsbDevice;
import android.os.Message;
import android.util.Log;

import com.serenegiant.usb.USBMonitor;
import com.serenegiant.utils.ThreadPool;

class UsbDeviceListener implements USBMonitor.OnDeviceConnectListener {
    final RefractionMeter owner;

    UsbDeviceListener(RefractionMeter meter) {
        owner = meter;
    }

    @Override
    public void onAttach(UsbDevice device) {
        Log.i(RefractionMeter.TAG, "USB_DEVICE_ATTACHED");
        owner.requestPermissionDelayed(device);
    }

    @Override
    public void onCancel(UsbDevice device) {
        // Message code 5 is the same value as RefractionMeter's MSG_CANCEL.
        owner.handler.sendMessage(android.os.Message.obtain(
            owner.handler, 5, "USB DEVICE CANCEL"
        ));
        Log.i(RefractionMeter.TAG, "USB_DEVICE_CANCEL");
    }

    @Override
    public void onConnect(UsbDevice device, USBMonitor.UsbControlBlock block, boolean createNew) {
        Log.i(RefractionMeter.TAG, "USB_DEVICE_CONNECT");
        // open must come before startPreview. IO polling starts last because readIoState returns
        // -2 until the camera reports it is opened.
        owner.cameraHandler.open(block);
        owner.cameraHandler.startPreview(owner.surface);
        owner.startIoListening();
    }

    @Override
    public void onDettach(UsbDevice device) {
        owner.handler.sendMessage(Message.obtain(
            owner.handler, 5, "USB DEVICE DETACHED"
        ));
        Log.i(RefractionMeter.TAG, "USB_DEVICE_DETACHED");
    }

    @Override
    public void onDisconnect(UsbDevice device, USBMonitor.UsbControlBlock block) {
        Log.i(RefractionMeter.TAG, "USB_DEVICE_DISCONNECT");
        // Polling and sampling are stopped on this callback's thread before camera teardown is
        // queued, so the timers no longer drive the camera while it closes.
        owner.stopIoListening();
        owner.stopSampling();
        // The null check matters because release() sets cameraHandler to null.
        if (owner.cameraHandler != null) {
            ThreadPool.queueEvent(new DisconnectTask(this));
        }
    }
}
