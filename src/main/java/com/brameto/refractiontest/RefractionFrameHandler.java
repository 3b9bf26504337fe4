package com.brameto.refractiontest;

import com.serenegiant.usb.IFrameCallback;

import java.nio.ByteBuffer;

/**
 * Frame callback that fills the entries in calcTasks in order and queues each accepted one on
 * executor.
 */
class RefractionFrameHandler implements IFrameCallback {
    final Refraction refraction;

    RefractionFrameHandler(Refraction r)
    {
        refraction = r;
    }

    @Override
    public void onFrame(ByteBuffer data) {
        if (refraction.active){
            // Cleared first so no other frame is taken until the flag is recomputed below.
            refraction.active = false;

            // copy and convert the frame, then pre-check it before queueing the calculation
            byte[] orig = RefractionMeter.readBytes(data);
            data.flip();
            Refraction.RefractionFrameEntry entry = refraction.calcTasks.get(refraction.sampleCount);
            RefractionMath.nv21ToArgb(entry.pixels, orig, 160, 120);
            int ret = fftwSuport.prejud(entry.pixels);
            // Only a pre-check result of 1 queues the entry and advances sampleCount. A failed
            // frame leaves sampleCount unchanged, so the next frame refills the same slot.
            if (ret == 1) {
                AppLog.log (Refraction.TAG, "check pass : " + refraction.sampleCount);
                refraction.executor.execute(entry);
                refraction.sampleCount++;
            }
            else {
                AppLog.log(Refraction.TAG, "check failed : " + refraction.sampleCount + ", ret: " + ret);
            }
            // Capture ends after 20 accepted frames, or earlier once running is cleared.
            refraction.active = refraction.sampleCount < 20 && refraction.running;

            if (! refraction.active)
            {
                refraction.stopHueTimer();
                refraction.handler.sendEmptyMessage(3);
            }
        }
    }
}
