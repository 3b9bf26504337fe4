/*
 * Frame helpers of RefractionA, which keeps only the luma of a frame: copyLuma copies the Y plane of
 * an NV21 frame into ints (0..255), convertToArgb turns such luma ints into opaque gray ARGB
 * pixels.
 */
package com.brameto.refractiontest;

class FrameUtils {
    static void copyLuma(byte[] frame, int[] lumaOut, int width, int height) {
        for (int i = 0; i < width * height; i++) {
            lumaOut[i] = frame[i] & 0xFF;
        }
    }

    static void convertToArgb(int[] argbOut, int[] lumaIn, int width, int height) {
        for (int i = 0; i < width * height; i++) {
            int y = lumaIn[i] & 0xFF;
            argbOut[i] = 0xFF000000 | (y << 16) | (y << 8) | y;
        }
    }
}
