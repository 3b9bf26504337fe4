/*
 * Routes USB camera events to one RefractionA instance. Attach asks it to post a permission
 * request. Connect opens the camera, starts preview on its surface texture and starts I/O
 * listening. Disconnect stops listening, clears the capture flags and posts cleanup. Cancel and
 * detach only send message 5 with a short text to the instance's handler and log.
 */
package com.brameto.refractiontest;

import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Message;

import com.serenegiant.usb.USBMonitor;

class RefractionADeviceListener implements USBMonitor.OnDeviceConnectListener{
    final RefractionA refraction;
    RefractionADeviceListener(RefractionA r)
    {
        refraction = r;
    }

    @Override
    public void onAttach(UsbDevice device) {
        AppLog.log(RefractionA.TAG, "USB_DEVICE_ATTACHED");
        refraction.postPermissionRequest(device);
    }

    @Override
    public void onCancel(UsbDevice device) {
        refraction.handler.sendMessage(Message.obtain(refraction.handler, 5, "USB DEVICE CANCEL"));
        AppLog.log(RefractionA.TAG, "USB_DEVICE_CANCEL");
    }
    @Override
    public void onConnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock, boolean createNew) {
        AppLog.log(RefractionA.TAG, "USB_DEVICE_CONNECT");
        // Opens the camera with the granted control block before preview starts on the shared
        // surface texture.
        refraction.cameraHandler.open(ctrlBlock);
        refraction.cameraHandler.startPreview(refraction.surfaceTexture);
        refraction.startIoListen();
    }

    @Override
    public void onDettach(UsbDevice device) {
        refraction.handler.sendMessage(Message.obtain(refraction.handler, 5, "USB DEVICE DETACHED"));
        AppLog.log(RefractionA.TAG, "USB_DEVICE_DETACHED");
    }

    @Override
    public void onDisconnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
        AppLog.log(RefractionA.TAG, "USB_DEVICE_DISCONNECT");
        refraction.stopIoListen();
        // Clearing voiceOn and running here stops the frame listener from queueing more entries.
        refraction.voiceOn = false;
        refraction.running = false;
        if (refraction.cameraHandler != null) {
            // Handler() with no looper argument binds to the calling thread's looper, so the
            // cleanup runs later on that thread instead of inside this callback.
            final Handler handler = new Handler();
            handler.post( new DisconnectCleanupA(this));
        }
    }
}
