/*
 * Closes RefractionMeter's camera after a USB disconnect, queued on the thread pool by
 * UsbDeviceListener; the null check covers a release() that ran in between.
 */
package com.brameto.refractiontest;

class DisconnectTask implements Runnable {
    final UsbDeviceListener listener;

    DisconnectTask(UsbDeviceListener usbListener) {
        listener = usbListener;
    }

    @Override
    public void run() {
        if (listener.owner.cameraHandler != null) {
            listener.owner.cameraHandler.close();
        }
    }
}
