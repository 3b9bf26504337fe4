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
        if (refraction.warningOn){
            refraction.warningOn = false;
            byte[] orig = RefractionMeter.readBytes(data);
            data.flip();

            // A null copy skips the frame without advancing count, but capture state is still
            // recomputed.
            if (orig != null) {
                int[] pixels = new int[640*480];
                RefractionMath.nv21ToArgb(pixels, orig, 640, 480);
                RefractionB.RefractionBFrameEntry entry = refraction.samples.get(refraction.count);

                // result is kept on the entry even when it fails. The next attempt overwrites it
                // because count stays put.
                entry.result = fftwSuport.calcRefractionNew(pixels, 640, 480, entry.avgData);
                if (entry.result == 0) {
                    AppLog.log(RefractionB.TAG,"check Pass:"+refraction.count);
                    // Copies 640 * 480 = 307200 raw bytes into the entry, and only for frames that
                    // passed.
                    System.arraycopy(orig, 0, entry.rawData, 0, 640*480);
                    refraction.count++;
                } else {
                    AppLog.log(RefractionB.TAG, "check failed:" + refraction.count + "ret: " + entry.result);
                }
            }
            refraction.warningOn = refraction.count < refraction.sampleCount && refraction.measuring;
            if (!refraction.warningOn)
            {
                refraction.stop_voice();
                refraction.setHue(false);
                refraction.handler.sendEmptyMessage(3);
                // all frames captured: compute the final result
                if (refraction.count >= refraction.sampleCount){
                    refraction.executor.execute(refraction.new ComputeResultTask());
                }
            }
        }
    }
}
