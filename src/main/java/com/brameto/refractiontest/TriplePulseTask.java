/*
 * A timer task that flashes the owner's hue control once: on, a 100 ms pause, then off. startPulse
 * runs it every 1500 ms while a measurement is active.
 */
package com.brameto.refractiontest;

import java.util.TimerTask;

class TriplePulseTask extends TimerTask {
    final RefractionTriple owner;
    TriplePulseTask(final RefractionTriple owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.setHueValue(true);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        owner.setHueValue(false);
    }
}
