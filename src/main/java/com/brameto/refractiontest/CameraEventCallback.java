/*
 * Frame callback for RefractionMeter. While a detection is active it converts each frame into the
 * next of the 20 frameBuffers and pre-checks it with fftwSuport.prejud; a pass (1) advances
 * sampleCount, which DetectionTask follows, and a failed frame's buffer is refilled by the next
 * frame. After the 20th pass it stops the hue pulses and posts message 3.
 */
package com.brameto.refractiontest;

import com.serenegiant.usb.IFrameCallback;

import java.nio.ByteBuffer;

class CameraEventCallback implements IFrameCallback {
    final RefractionMeter owner;

    CameraEventCallback(RefractionMeter meter) {
        owner = meter;
    }

    @Override
    public void onFrame(ByteBuffer frame) {
        if (owner.active && owner.sampleCount < owner.frameBuffers.length) {
            byte[] bytes = RefractionMeter.readBytes(frame);
            frame.flip();
            int[] pixels = owner.frameBuffers[owner.sampleCount];
            RefractionMath.nv21ToArgb(pixels, bytes, 160, 120);
            if (fftwSuport.prejud(pixels) == 1) {
                owner.sampleCount++;
                if (owner.sampleCount == owner.frameBuffers.length) {
                    owner.stopHueTimer();
                    owner.handler.sendEmptyMessage(3);
                }
            }
        }
    }
}
