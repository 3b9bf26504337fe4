// Stand-in for com.serenegiant.usb.IFrameCallback of the UVCCamera library (not served by a
// registry): receives each preview frame, NV21, from position 0 to limit.
package com.serenegiant.usb;

import java.nio.ByteBuffer;

public interface IFrameCallback {
    void onFrame(ByteBuffer frame);
}
