/*
 * Timer task that makes one short pulse per run: it sets the hue value on, sleeps 100 ms on the
 * timer thread, then sets it off.
 */
package com.brameto.refractiontest;

import java.util.TimerTask;

class PulseTask extends TimerTask {
    final Refraction refraction;

    PulseTask(Refraction r)
    {
        refraction = r;
    }

    @Override
    public void run() {
        refraction.setHueValue(true);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        refraction.setHueValue(false);
    }
}
