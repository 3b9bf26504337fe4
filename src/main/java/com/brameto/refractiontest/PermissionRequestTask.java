/*
 * Runs 500 ms after an attach, posted by RefractionTriple.requestPermissionDelayed. It asks for USB
 * permission only if the camera is not already open; otherwise it posts message 0 with "is opened"
 * to the owner's handler.
 */
package com.brameto.refractiontest;

import android.hardware.usb.UsbDevice;
import android.os.Message;

class PermissionRequestTask implements Runnable {
    final RefractionTriple owner;
    final UsbDevice device;

    PermissionRequestTask(RefractionTriple refractionTriple, UsbDevice device) {
        owner = refractionTriple;
        this.device = device;
    }

    @Override
    public void run() {
        if (!owner.cameraHandler.isOpened()) {
            owner.requestPermission(device);
        } else {
            owner.uiHandler.sendMessage(Message.obtain(owner.uiHandler, 0, "is opened"));
        }
    }
}
