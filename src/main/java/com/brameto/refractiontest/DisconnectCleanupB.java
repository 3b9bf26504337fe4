/*
 * Closes RefractionB's camera after a USB disconnect, posted by RefractionBDeviceListener; the null
 * check covers a release() that ran in between.
 */
package com.brameto.refractiontest;

class DisconnectCleanupB implements Runnable {
    final RefractionBDeviceListener listener;

    DisconnectCleanupB(RefractionBDeviceListener usbListener) {
        listener = usbListener;
    }

    @Override
    public void run() {
        if (listener.refraction.cameraHandler != null) {
            listener.refraction.cameraHandler.close();
        }
    }
}
