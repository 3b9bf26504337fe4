package com.brameto.refractiontest;

import com.serenegiant.usb.IFrameCallback;

import java.nio.ByteBuffer;

/**
 * Frame callback that fills the entries in frames in order and queues each accepted one on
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
        if (refraction.capturing){
            // Cleared first so no other frame is taken until the flag is recomputed below.
            refraction.capturing = false;

            // copy and convert the frame, then pre-check it before queueing the calculation
            byte[] orig = FrameUtils.toBytes(data);
            data.flip();
            Refraction.RefractionFrameEntry entry = refraction.frames.get(refraction.index);
            FrameUtils.convert(orig, entry.data, 160, 120);
            int ret = fftwSuport.prejud(entry.data);
            // Only a pre-check result of 1 queues the entry and advances index. A failed frame
            // leaves index unchanged, so the next frame refills the same slot.
            if (ret == 1) {
                AppLog.log (Refraction.TAG, "check pass : " + refraction.index);
                refraction.executor.execute(entry);
                refraction.index++;
            }
            else {
                AppLog.log(Refraction.TAG, "check failed : " + refraction.index + ", ret: " + ret);
            }
            // Capture ends after 20 accepted frames, or earlier once running is cleared.
            refraction.capturing = refraction.index < 20 && refraction.running;

            if (! refraction.capturing)
            {
                refraction.stopCheck();
                refraction.handler.sendEmptyMessage(3);
            }
        }
    }
}
