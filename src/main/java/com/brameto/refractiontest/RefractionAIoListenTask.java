/*
 * Polls RefractionA's IO line, the device button, every 100 ms on the IO timer. A reading below 0
 * (camera not open, or the read failed) is skipped. ioCount counts the polls in a row that read the
 * button pressed (not 0); the first of them calls onButtonClicked once, so a held button toggles
 * only once, and a released reading sets ioCount back to 0.
 */
package com.brameto.refractiontest;

import java.util.TimerTask;

class RefractionAIoListenTask extends TimerTask {
    final RefractionA owner;

    RefractionAIoListenTask(RefractionA refraction) {
        owner = refraction;
    }

    @Override
    public void run() {
        int state = owner.readIoState();
        if (state < 0) {
            return;
        }
        if (state == 0) {
            owner.ioCount = 0;
        } else if (owner.ioCount++ == 0) {
            owner.onButtonClicked();
        }
    }
}
