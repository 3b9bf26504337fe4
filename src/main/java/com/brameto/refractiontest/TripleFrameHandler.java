/*
 * Takes camera frames for RefractionTriple, but only while owner.frameRequested is set. It
 * converts a frame into the 160×120 pixels of the FrameTask at frameIndex and runs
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
    // com.serenegiant.usb.IFrameCallback
    public void onFrame(ByteBuffer byteBuffer) {
        if (owner.frameRequested) {
            // Cleared first so frames arriving during this work are skipped until the request flag
            // is decided again below.
            owner.frameRequested = false;
            byte[] frame = FrameUtils.readBytes(byteBuffer);
            // flip sets limit to the position that readBytes advanced and resets position to 0.
            byteBuffer.flip();
            RefractionTriple.FrameTask entry = owner.calcTasks.get(owner.frameIndex);
            FrameUtils.toPixels(frame, entry.pixels, 160, 120);
            int prejud = fftwSuport.prejud(entry.pixels);
            if (prejud == 1) {
                Logger.log(RefractionTriple.TAG, "check pass : " + owner.frameIndex);
                owner.executor.execute(entry);
                // frameIndex advances only on a pass, so a failed frame's slot is refilled by the
                // next frame.
                owner.frameIndex++;
            } else {
                Logger.log(RefractionTriple.TAG, "check failed : " + owner.frameIndex + ", ret: " + prejud);
            }
            // Capture continues until 30 frames pass or active is cleared. Example: when
            // frameIndex reaches 30, the flag stays false, the hue timer stops and message 3 is
            // posted.
            owner.frameRequested = owner.frameIndex < 30 && owner.active;
            if (!owner.frameRequested) {
                owner.stopHueTimer();
                owner.handler.sendEmptyMessage(3);
            }
        }
    }
}
