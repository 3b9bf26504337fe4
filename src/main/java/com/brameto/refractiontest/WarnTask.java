/*
 * A timer task that flashes RefractionA's hue output once: on, a 100 ms pause, then off.
 * startWarning runs it every 1500 ms.
 */
package com.brameto.refractiontest;

import java.util.TimerTask;

class WarnTask extends TimerTask {
    final RefractionA owner;

    WarnTask(RefractionA refraction) {
        owner = refraction;
    }

    @Override
    public void run() {
        owner.setHueState(true);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        owner.setHueState(false);
    }
}
