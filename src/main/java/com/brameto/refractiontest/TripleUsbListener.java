/*
 * Connects USB monitor events to a RefractionTriple, logging through Logger. An attach schedules a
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
    // com.serenegiant.usb.USBMonitor.OnDeviceConnectListener
    public void onAttach(UsbDevice usbdevice) {
        Logger.log(RefractionTriple.TAG, "USB_DEVICE_ATTACHED");
        owner.requestPermissionDelayed(usbdevice);
    }

    @Override
    // com.serenegiant.usb.USBMonitor.OnDeviceConnectListener
    public void onCancel(UsbDevice usbdevice) {
        // Message code 5 carries the reason text to the owner's handler.
        owner.uiHandler.sendMessage(
                android.os.Message.obtain(owner.uiHandler, 5, "USB DEVICE CANCEL"));
        Logger.log(RefractionTriple.TAG, "USB_DEVICE_CANCEL");
    }

    @Override
    // com.serenegiant.usb.USBMonitor.OnDeviceConnectListener
    public void onConnect(UsbDevice usbdevice, USBMonitor.UsbControlBlock usbcontrolblock, boolean flag) {
        Logger.log(RefractionTriple.TAG, "USB_DEVICE_CONNECT");
        // The camera must be opened before preview starts. IO polling comes last so its reads find
        // an open camera.
        owner.cameraHandler.open(usbcontrolblock);
        owner.cameraHandler.startPreview(owner.surfaceTexture);
        owner.startIoListen();
    }

    @Override
    // com.serenegiant.usb.USBMonitor.OnDeviceConnectListener
    public void onDettach(UsbDevice usbdevice) {
        owner.uiHandler.sendMessage(
                Message.obtain(owner.uiHandler, 5, "USB DEVICE DETACHED"));
        Logger.log(RefractionTriple.TAG, "USB_DEVICE_DETACHED");
    }

    @Override
    // com.serenegiant.usb.USBMonitor.OnDeviceConnectListener
    public void onDisconnect(UsbDevice usbdevice, USBMonitor.UsbControlBlock usbcontrolblock) {
        Logger.log(RefractionTriple.TAG, "USB_DEVICE_DISCONNECT");
        // Polling and sampling are stopped before teardown is queued, so the timers no longer act
        // on a closing camera.
        owner.stopIoListen();
        owner.stopMeasure();
        if (owner.cameraHandler != null) {
            ThreadPool.queueEvent(new TripleDisconnectTask(this));
        }
    }
}
