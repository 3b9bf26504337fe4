package com.brameto.refractiontest;

import com.serenegiant.usb.IFrameCallback;

import java.nio.ByteBuffer;

class RefractionBFrameListener implements IFrameCallback {
    final RefractionB refraction;

    RefractionBFrameListener(RefractionB r)
    {
        refraction = r;
    }

    @Override
    public void onFrame(ByteBuffer data) {
        if (refraction.capturing){
            refraction.capturing = false;
            byte[] orig = FrameUtils.toBytes(data);
            data.flip();

            // A null copy skips the frame without advancing index, but capture state is still
            // recomputed.
            if (orig != null) {
                int[] pixels = new int[640*480];
                FrameUtils.convert(orig, pixels, 640, 480);
                RefractionB.RefractionBFrameEntry entry = refraction.frames.get(refraction.index);

                // result is kept on the entry even when it fails. The next attempt overwrites it
                // because index stays put.
                entry.result = fftwSuport.calcRefractionNew(pixels, 640, 480, entry.reference);
                if (entry.result == 0) {
                    AppLog.log(RefractionB.TAG,"check Pass:"+refraction.index);
                    // Copies 640 * 480 = 307200 raw bytes into the entry, and only for frames that
                    // passed.
                    System.arraycopy(orig, 0, entry.data, 0, 640*480);
                    refraction.index++;
                } else {
                    AppLog.log(RefractionB.TAG, "check failed:" + refraction.index + "ret: " + entry.result);
                }
            }
            refraction.capturing = refraction.index < refraction.maxCount && refraction.running;
            if (!refraction.capturing)
            {
                refraction.stop_voice();
                refraction.setCapturing(false);
                refraction.handler.sendEmptyMessage(3);
                // all frames captured: compute the final result
                if (refraction.index >= refraction.maxCount){
                    refraction.executor.execute(refraction.new ResultTask());
                }
            }
        }
    }
}
