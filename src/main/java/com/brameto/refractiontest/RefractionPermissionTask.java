/*
 * Requests USB permission for its device only while the camera handler is not open; otherwise it
 * posts message 0 with "is opened" to the handler.
 */
package com.brameto.refractiontest;

import android.hardware.usb.UsbDevice;
import android.os.Message;

class RefractionPermissionTask implements Runnable {
    final UsbDevice device;
    final Refraction refraction;
    RefractionPermissionTask(Refraction r, UsbDevice d)
    {
        refraction = r;
        device = d;
    }

    @Override
    public void run()
    {
        if (!refraction.cameraHandler.isOpened()) {
            refraction.requestUsbPermission(device);
        } else {
            refraction.handler.sendMessage(Message.obtain(refraction.handler, 0, "is opened"));
        }
    }
}
