/*
 * Closes RefractionA's camera after a USB disconnect, posted by RefractionADeviceListener; the null
 * check covers a release() that ran in between.
 */
package com.brameto.refractiontest;

class DisconnectCleanupA implements Runnable {
    final RefractionADeviceListener listener;

    DisconnectCleanupA(RefractionADeviceListener usbListener) {
        listener = usbListener;
    }

    @Override
    public void run() {
        if (listener.refraction.cameraHandler != null) {
            listener.refraction.cameraHandler.close();
        }
    }
}
