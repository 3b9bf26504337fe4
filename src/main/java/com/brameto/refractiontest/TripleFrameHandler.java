/*
 * Takes camera frames for RefractionTriple, but only while owner.warning is set. It
 * converts a frame into the 160×120 pixels of the CalcTask at counter and runs
 * fftwSuport.prejud on them. A task whose check returns 1 is queued on the owner's executor.
 */
package com.brameto.refractiontest;

import com.serenegiant.usb.IFrameCallback;

import java.nio.ByteBuffer;

class TripleFrameHandler implements IFrameCallback {
    final RefractionTriple owner;

    TripleFrameHandler(RefractionTriple refractionTriple) {
        owner = refractionTriple;
    }

    @Override
    public void onFrame(ByteBuffer byteBuffer) {
        if (owner.warning) {
            // Cleared first so frames arriving during this work are skipped until the request flag
            // is decided again below.
            owner.warning = false;
            byte[] frame = RefractionMeter.readBytes(byteBuffer);
            // flip sets limit to the position that readBytes advanced and resets position to 0.
            byteBuffer.flip();
            RefractionTriple.CalcTask entry = owner.calcTasks.get(owner.counter);
            RefractionMath.nv21ToArgb(entry.pixels, frame, 160, 120);
            int prejud = fftwSuport.prejud(entry.pixels);
            if (prejud == 1) {
                AppLog.log(RefractionTriple.TAG, "check pass : " + owner.counter);
                owner.executor.execute(entry);
                // counter advances only on a pass, so a failed frame's slot is refilled by the
                // next frame.
                owner.counter++;
            } else {
                AppLog.log(RefractionTriple.TAG, "check failed : " + owner.counter + ", ret: " + prejud);
            }
            // Capture continues until 30 frames pass or measuring is cleared. Example: when
            // counter reaches 30, the flag stays false, the hue timer stops and message 3 is
            // posted.
            owner.warning = owner.counter < 30 && owner.measuring;
            if (!owner.warning) {
                owner.stopWarning();
                owner.uiHandler.sendEmptyMessage(3);
            }
        }
    }
}
