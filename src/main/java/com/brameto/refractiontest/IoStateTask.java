/*
 * Polls RefractionMeter's IO line, the device button, every 100 ms on the IO timer. A reading below
 * 0 (camera not open, or the read failed) is skipped. ioStateCount counts the polls in a row that
 * read the button pressed (not 0); the first of them calls toggleDetection once, so a held button
 * toggles only once, and a released reading sets ioStateCount back to 0.
 */
package com.brameto.refractiontest;

import java.util.TimerTask;

class IoStateTask extends TimerTask {
    final RefractionMeter owner;

    IoStateTask(RefractionMeter meter) {
        owner = meter;
    }

    @Override
    public void run() {
        int state = owner.readIoState();
        if (state < 0) {
            return;
        }
        if (state == 0) {
            owner.ioStateCount = 0;
        } else if (owner.ioStateCount++ == 0) {
            owner.toggleDetection();
        }
    }
}
