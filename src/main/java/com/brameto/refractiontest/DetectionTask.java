/*
 * The worker thread of one RefractionMeter detection. While running it hands each frame that
 * CameraEventCallback has accepted (resultCount < sampleCount) to fftwSuport.CalculateResult at its
 * position. After the 20th it reads GetResult, rounds sphere and cylinder to 0.25 as Refraction
 * does, posts the Result as message 4 and clears running and active, so the next button press
 * starts a new detection. stopSampling clears running, which ends the thread early.
 */
package com.brameto.refractiontest;

import android.os.Message;

class DetectionTask implements Runnable {
    final RefractionMeter owner;

    DetectionTask(RefractionMeter meter) {
        owner = meter;
    }

    @Override
    public void run() {
        while (owner.running) {
            if (owner.resultCount < owner.sampleCount) {
                fftwSuport.CalculateResult(owner.frameBuffers[owner.resultCount], owner.resultCount);
                owner.resultCount++;
                if (owner.resultCount == owner.frameBuffers.length) {
                    float[] ret = fftwSuport.GetResult(false);
                    float[] values = {RefractionMath.roundToStep(ret[0], 0.25f),
                            RefractionMath.roundToStep(ret[1], 0.25f), ret[2]};
                    owner.handler.sendMessage(Message.obtain(owner.handler, 4, RefractionMath.toResult(values)));
                    owner.running = false;
                    owner.active = false;
                }
            } else {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
