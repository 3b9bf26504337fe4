// Stand-in for com.serenegiant.usbcameracommon.UVCCameraHandler of the UVCCamera library (the
// vendor form with createHandler(Activity, width, height, IFrameCallback); not served by a
// registry), with only the members the refraction engines call. While open and previewing, a
// thread hands the frame callback one NV21 frame of the handler's size from StandInCamera every
// StandInCamera.FRAME_MS ms. getValue/setValue/resetValue read and write StandInCamera's controls
// (the button on 0x80000001, the hue output on 0x80000004).
package com.serenegiant.usbcameracommon;

import android.app.Activity;

import com.serenegiant.usb.IFrameCallback;
import com.serenegiant.usb.StandInCamera;
import com.serenegiant.usb.USBMonitor;

import java.nio.ByteBuffer;

public class UVCCameraHandler {
    private final int width;
    private final int height;
    private final IFrameCallback callback;
    private volatile boolean opened;
    private volatile Thread preview;

    private UVCCameraHandler(int width, int height, IFrameCallback callback) {
        this.width = width;
        this.height = height;
        this.callback = callback;
    }

    public static UVCCameraHandler createHandler(Activity activity, int width, int height, IFrameCallback callback) {
        return new UVCCameraHandler(width, height, callback);
    }

    public void open(USBMonitor.UsbControlBlock ctrlBlock) {
        opened = true;
    }

    public boolean isOpened() {
        return opened;
    }

    public void startPreview(Object surface) {
        if (!opened || preview != null) {
            return;
        }
        Thread thread = new Thread(() -> {
            while (preview == Thread.currentThread()) {
                callback.onFrame(ByteBuffer.wrap(StandInCamera.frame(width, height)));
                try {
                    Thread.sleep(StandInCamera.FRAME_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "UVCCameraHandler preview");
        thread.setDaemon(true);
        preview = thread;
        thread.start();
    }

    public void close() {
        opened = false;
        preview = null;
    }

    public void release() {
        close();
    }

    public int getValue(int flag) {
        return StandInCamera.control(flag);
    }

    public int setValue(int flag, int value) {
        StandInCamera.setControl(flag, value);
        return value;
    }

    public int resetValue(int flag) {
        StandInCamera.setControl(flag, 0);
        return 0;
    }

    public boolean checkSupportFlag(long flag) {
        return true;
    }
}
