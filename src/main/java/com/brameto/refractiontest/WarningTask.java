/*
 * A timer task that flashes RefractionB's hue output once: on, a 100 ms pause, then off.
 * startWarning runs it every 1500 ms.
 */
package com.brameto.refractiontest;

import java.util.TimerTask;

class WarningTask extends TimerTask {
    final RefractionB owner;

    WarningTask(RefractionB refraction) {
        owner = refraction;
    }

    @Override
    public void run() {
        owner.setHue(true);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        owner.setHue(false);
    }
}
