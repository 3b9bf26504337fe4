/*
 * A Timer task that switches the camera hue control on, sleeps 100 ms on the Timer thread, then
 * switches it off. RefractionMeter schedules it every 1500 ms while detection runs.
 */
package com.brameto.refractiontest;

import java.util.TimerTask;

class HueToggleTask extends TimerTask {
    final RefractionMeter owner;

    HueToggleTask(RefractionMeter meter) {
        owner = meter;
    }

    @Override
    public void run() {
        owner.setHueValue(true);
        try {
            Thread.sleep(100L);
        } catch (InterruptedException interruptedException) {
            interruptedException.printStackTrace();
        }
        owner.setHueValue(false);
    }
}
