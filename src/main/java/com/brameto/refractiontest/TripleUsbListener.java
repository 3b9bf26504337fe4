/*
 * Connects USB monitor events to a RefractionTriple, logging through AppLog. An attach schedules a
 * delayed permission request. A connect opens the camera on the granted control block, starts
 * preview into the owner's surface and starts IO polling. A disconnect stops polling and sampling
 * and queues a TripleDisconnectTask on the thread pool. Cancel and detach only post message 5 with
 * a text to the owner's handler.
 */
package com.brameto.refractiontest;

import android.hardware.usb.UsbDevice;
import android.os.Message;

import com.serenegiant.usb.USBMonitor;
import com.serenegiant.utils.ThreadPool;

class TripleUsbListener implements USBMonitor.OnDeviceConnectListener {
    final RefractionTriple owner;

    TripleUsbListener(RefractionTriple refractionTriple) {
        owner = refractionTriple;
    }

    @Override
    public void onAttach(UsbDevice device) {
        AppLog.log(RefractionTriple.TAG, "USB_DEVICE_ATTACHED");
        owner.requestPermissionDelayed(device);
    }

    @Override
    public void onCancel(UsbDevice device) {
        // Message code 5 carries the reason text to the owner's handler.
        owner.uiHandler.sendMessage(
                android.os.Message.obtain(owner.uiHandler, 5, "USB DEVICE CANCEL"));
        AppLog.log(RefractionTriple.TAG, "USB_DEVICE_CANCEL");
    }

    @Override
    public void onConnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock, boolean createNew) {
        AppLog.log(RefractionTriple.TAG, "USB_DEVICE_CONNECT");
        // The camera must be opened before preview starts. IO polling comes last so its reads find
        // an open camera.
        owner.cameraHandler.open(ctrlBlock);
        owner.cameraHandler.startPreview(owner.surfaceTexture);
        owner.startIoListen();
    }

    @Override
    public void onDettach(UsbDevice device) {
        owner.uiHandler.sendMessage(
                Message.obtain(owner.uiHandler, 5, "USB DEVICE DETACHED"));
        AppLog.log(RefractionTriple.TAG, "USB_DEVICE_DETACHED");
    }

    @Override
    public void onDisconnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
        AppLog.log(RefractionTriple.TAG, "USB_DEVICE_DISCONNECT");
        // Polling and sampling are stopped before teardown is queued, so the timers no longer act
        // on a closing camera.
        owner.stopIoListen();
        owner.stopMeasure();
        if (owner.cameraHandler != null) {
            ThreadPool.queueEvent(new TripleDisconnectTask(this));
        }
    }
}
