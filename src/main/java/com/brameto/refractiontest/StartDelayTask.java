/*
 * Posted 500 ms later by RefractionA.scheduleStart; it presses the owner's start/stop button.
 */
package com.brameto.refractiontest;

class StartDelayTask implements Runnable {
    final RefractionA owner;

    StartDelayTask(RefractionA refraction) {
        owner = refraction;
    }

    @Override
    public void run() {
        owner.onButtonClicked();
    }
}
