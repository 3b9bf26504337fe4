/*
 * Closes Refraction's camera after a USB disconnect, queued on the thread pool by
 * UsbConnectListener; the null check covers a release() that ran in between.
 */
package com.brameto.refractiontest;

class RefractionDisconnectTask implements Runnable {
    final UsbConnectListener listener;

    RefractionDisconnectTask(UsbConnectListener usbListener) {
        listener = usbListener;
    }

    @Override
    public void run() {
        if (listener.owner.cameraHandler != null) {
            listener.owner.cameraHandler.close();
        }
    }
}
