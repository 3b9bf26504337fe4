// Stand-in for the USB camera that the UVCCamera library (com.serenegiant, not served by a
// registry) drives: one UVC camera (vendor 0x0C45, product 0x6366) that a run plugs in, feeds
// frames to and presses the button of. The stand-in USBMonitor, UVCCameraHandler and ThreadPool
// read and write its state. A run: attach(); setFrameSource(...); pressButton(); releaseButton();
// hue(); detach(). As on the platform, the serial number is read only once the app holds the
// device's permission (USBMonitor.requestPermission grants it until the camera is unplugged).
package com.serenegiant.usb;

import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.os.IBinder;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StandInCamera {
    /** The camera control read as the IO line, i.e. the device button: 1 pressed, 0 released. */
    public static final int IO_FLAG = 0x80000001;
    /** The camera control written as the hue output (the flash): 1 on, 0 off. */
    public static final int HUE_FLAG = 0x80000004;
    /** Time between two preview frames, in ms. */
    public static final int FRAME_MS = 20;

    /** Gives the NV21 bytes (width * height * 3 / 2) of the next frame for a camera of that size. */
    public interface FrameSource {
        byte[] frame(int width, int height);
    }

    static final List<USBMonitor> monitors = new CopyOnWriteArrayList<>();
    private static final Map<Integer, Integer> controls = new ConcurrentHashMap<>();
    private static volatile FrameSource source;
    static volatile boolean attached;
    static volatile boolean permitted;
    static final UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0C45, 0x6366,
            0xEF, 2, 1, "Sonix", "USB 2.0 Camera", "1.00", new UsbConfiguration[0], "SN0001",
            false, false, false, false, true).build(new IUsbSerialReader() {
                @Override
                public String getSerial(String packageName) {
                    if (!permitted) {
                        throw new SecurityException("User has not given permission to device");
                    }
                    return "SN0001";
                }

                @Override
                public IBinder asBinder() {
                    return null;
                }
            });

    private StandInCamera() {
    }

    /** Plugs the camera in: every registered USBMonitor reports onAttach. */
    public static void attach() {
        attached = true;
        for (USBMonitor monitor : monitors) {
            monitor.attached();
        }
    }

    /** Unplugs the camera: a connected USBMonitor reports onDisconnect, then every one onDettach. */
    public static void detach() {
        attached = false;
        permitted = false;
        for (USBMonitor monitor : monitors) {
            monitor.detached();
        }
    }

    /** Where the preview frames come from; null gives flat mid-gray frames (Y = U = V = 128). */
    public static void setFrameSource(FrameSource frameSource) {
        source = frameSource;
    }

    public static void pressButton() {
        controls.put(IO_FLAG, 1);
    }

    public static void releaseButton() {
        controls.put(IO_FLAG, 0);
    }

    /** The hue output as last written by the app: 1 on, 0 off. */
    public static int hue() {
        return control(HUE_FLAG);
    }

    /** For the stand-in UVCCameraHandler: a camera control's value, 0 when never written. */
    public static int control(int flag) {
        Integer value = controls.get(flag);
        return value == null ? 0 : value;
    }

    /** For the stand-in UVCCameraHandler: writes a camera control. */
    public static void setControl(int flag, int value) {
        controls.put(flag, value);
    }

    /** For the stand-in UVCCameraHandler: the next frame. */
    public static byte[] frame(int width, int height) {
        FrameSource frameSource = source;
        if (frameSource != null) {
            return frameSource.frame(width, height);
        }
        byte[] gray = new byte[width * height * 3 / 2];
        Arrays.fill(gray, (byte) 128);
        return gray;
    }
}
