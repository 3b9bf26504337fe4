package com.brameto.refractiontest;

import com.serenegiant.usb.IFrameCallback;

import java.nio.ByteBuffer;

/**
 * Frame callback for RefractionA. It accepts at most frameCount frames into frames, one per capture
 * cycle.
 */
class RefractionAFrameListener implements IFrameCallback {
    final RefractionA refraction;

    RefractionAFrameListener(RefractionA r)
    {
        refraction = r;
    }

    @Override
    public void onFrame(ByteBuffer data) {
        if (refraction.voiceOn){
            // Cleared first so frames arriving during processing are ignored.
            refraction.voiceOn = false;
            // copy and convert the frame, then pre-check it before queueing the calculation
            byte[] orig = RefractionMeter.readBytes(data);
            data.flip();
            RefractionA.RefractionAFrameEntry entry = refraction.frames.get(refraction.counter);
            FrameUtils.copyLuma(orig, entry.pixels, 640, 480);
            // 640 * 480 = 307200 ints, one for each pixel of the scaled frame.
            int[] pixels = new int[640*480];
            FrameUtils.convertToArgb(pixels, entry.pixels, 640, 480);
            int ret = fftwSuport.calcPredict(pixels, 640, 480);
            // Here a result of 0 means pass. Failed frames do not advance counter, so the same slot
            // is reused.
            if (ret == 0) {
                AppLog.log(RefractionA.TAG,"check Pass:"+refraction.counter);
                refraction.executor.execute(entry);
                refraction.counter++;
            }
            else {
                AppLog.log(RefractionA.TAG,"check failed:"+ refraction.counter +"ret: " + ret);
            }
            refraction.voiceOn = refraction.counter<refraction.frameCount && refraction.running;

            // Voice and capture state are shut down before the handler is notified with what 3.
            if (!refraction.voiceOn)
            {
                refraction.stop_voice();
                refraction.setHueState(false);
                refraction.handler.sendEmptyMessage(3);
            }
        }
    }
}
