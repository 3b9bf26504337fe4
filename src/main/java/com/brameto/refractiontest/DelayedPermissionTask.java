/*
 * Runs 500 ms after an attach, posted by RefractionMeter.requestPermissionDelayed. It asks for USB
 * permission only if the camera is not already open; otherwise it posts message 0 with "is opened"
 * to the owner's handler.
 */
package com.brameto.refractiontest;

import android.hardware.usb.UsbDevice;
import android.os.Message;

class DelayedPermissionTask implements Runnable {
    final RefractionMeter owner;
    final UsbDevice device;

    DelayedPermissionTask(RefractionMeter meter, UsbDevice device) {
        owner = meter;
        this.device = device;
    }

    @Override
    public void run() {
        if (!owner.cameraHandler.isOpened()) {
            owner.requestUsbPermission(device);
        } else {
            owner.handler.sendMessage(Message.obtain(
                owner.handler, 0, "is opened"
            ));
        }
    }
}
