/*
 * Closes RefractionTriple's camera after a USB disconnect, queued on the thread pool by
 * TripleUsbListener; the null check covers a release() that ran in between.
 */
package com.brameto.refractiontest;

class TripleDisconnectTask implements Runnable {
    final TripleUsbListener listener;

    TripleDisconnectTask(TripleUsbListener usbListener) {
        listener = usbListener;
    }

    @Override
    public void run() {
        if (listener.owner.cameraHandler != null) {
            listener.owner.cameraHandler.close();
        }
    }
}
