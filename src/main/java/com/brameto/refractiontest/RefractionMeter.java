/*
 * Runs a 160×120 UVC camera for detection. The constructor sets the native fftwSuport parameters,
 * registers a USB monitor with a UsbDeviceListener and creates the camera handler with a
 * CameraEventCallback. Once the listener opens the camera, IoStateTask polls readIoState every 100
 * ms. toggleDetection switches between startDetection, which resets the counters and starts a
 * DetectionTask thread plus the hue-pulse timer, and stopSampling. The counters, flags and
 * frameBuffers are shared with those helper tasks on other threads. release() cancels both timers
 * and frees the camera and the monitor.
 */
package com.brameto.refractiontest;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.opengl.GLES11Ext;
import android.os.Handler;

import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usbcameracommon.UVCCameraHandler;

import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

public class RefractionMeter {
    private static final int VENDOR_CODE = 0xC45;
    private static final int PRODUCT_CODE = 0x6366;
    static final String TAG = "J";
    /**
     * Message codes for MainHandler. The listeners and tasks pass the literal values 0 and 5,
     * which equal MSG_REQUEST_PERMISSION and MSG_CANCEL.
     */
    private static final int MSG_REQUEST_PERMISSION = 0;
    private static final int MSG_START = 1;
    private static final int MSG_STOP = 2;
    private static final int MSG_WARNING_OFF = 3;
    private static final int MSG_RESULT = 4;
    private static final int MSG_CANCEL = 5;
    /**
     * 图像序列
     */
    private final int sampleSize = 20;
    /**
     * 当前检测序号
     */
    int sampleCount;

    /**
     * result index
     */
    int resultCount;
    /**
     * 是否处于检测状态
     */
    boolean active;
    /**
     * 是否执行检测
     */
    volatile boolean running;
    /**
     * USB监听
     */
    private USBMonitor usbMonitor;
    private Context context;
    /**
     * hue定时器
     */
    private Timer hueTimer = null;
    /**
     * hue闪烁任务
     */
    private TimerTask hueTask = null;
    /**
     * USB管理句柄
     */
    UVCCameraHandler cameraHandler;
    /**
     * 预览用的SurfaceTexture
     */
    Object surface;
    /**
     * 每帧160*120像素
     */
    int[][] frameBuffers;

    int pendingCount = 0;
    /**
     * IO状态定时器
     */
    private Timer ioTimer = null;
    /**
     * IO状态监听任务
     */
    private TimerTask ioTask = null;
    /**
     * IO状态监听任务标志
     */
    int ioStateCount = 0;
    /**
     * 回调对象
     */
    RefractionCallBack callback = null;

    /**
     * UI线程
     */
    final Handler handler = new MainHandler(this);

    /**
     * The counters are reset before the thread starts, so DetectionTask begins from sample zero.
     */
    private void startDetection() {
        sampleCount = 0;
        resultCount = 0;
        active = true;
        startDetectionThread();
        startHueTimer();
        handler.sendEmptyMessage(MSG_START);
    }

    private void startDetectionThread() {
        running = true;
        DetectionTask detectionTask = new DetectionTask(this);
        Thread thread = new Thread(detectionTask);
        thread.start();
    }

    /**
     * A cancelled Timer or TimerTask cannot be scheduled again. stopHueTimer therefore nulls both
     * so this method builds fresh ones. Calling this twice without a stop in between would
     * schedule the same task twice and throw IllegalStateException; toggleDetection avoids that by
     * alternating on active.
     */
    private void startHueTimer() {
        if (hueTimer == null) {
            hueTimer = new Timer();
        }
        if (hueTask == null) {
            hueTask = new HueToggleTask(this);
        }
        if (hueTimer != null) {
            // First pulse after 100 ms, then one every 1500 ms.
            hueTimer.schedule(hueTask, 100, 1500);
        }
    }

    /**
     * The context must be an Activity, because it is cast for createHandler. The five fftFloat
     * calls fill native slots 0–4 (the third argument) before Init(sampleSize). frameBuffers holds
     * 20 frames of 160×120 = 19200 ints each.
     */
    public RefractionMeter(Context context) {
        this.context = context;
        surface = new SurfaceTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        frameBuffers = new int[sampleSize][19200];
        fftwSuport.fftFloat(0.0075F, 0, 0);
        fftwSuport.fftFloat(0f, 2000, 1);
        fftwSuport.fftFloat(0f, 0, 2);
        fftwSuport.fftFloat(1.3384f, 0, 3);
        fftwSuport.fftFloat(2.8842f, 0, 4);
        fftwSuport.Init(sampleSize);
        usbMonitor = new USBMonitor(this.context, new UsbDeviceListener(this));
        usbMonitor.register();
        cameraHandler = UVCCameraHandler.createHandler(
            (Activity) this.context, 160, 120, new CameraEventCallback(this));
    }

    private int setCameraValue(int flag, int value) {
        if (cameraHandler != null) {
            return cameraHandler.setValue(flag, value);
        }
        return 0;
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called from a thread
     * that has one. The task re-checks whether the camera is open when it runs.
     */
    void requestPermissionDelayed(UsbDevice device) {
        new Handler().postDelayed(new DelayedPermissionTask(this, device), 500);
    }

    /**
     * Exceptions are swallowed so nothing escapes into the Timer thread, where an uncaught
     * exception would end every task on that timer.
     */
    void setHueValue(boolean value) {
        try {
            if (cameraHandler != null) {
                // HUE 控制
                cameraHandler.setValue(-2147483644, value ? 1 : 0);
            }
        } catch (Exception ignored) {
        }
    }

    private boolean isFlagSupported(int flag) {
        if (cameraHandler != null) {
            return cameraHandler.checkSupportFlag(flag);
        } else {
            return false;
        }
    }

    /**
     * Copies the bytes between position and limit and moves position to limit. A read-only buffer
     * returns null; an empty buffer gives a zero-length array. Example: position 0, limit 19200
     * gives 19200 bytes.
     */
    static byte[] readBytes(ByteBuffer byteBuffer) {
        byte[] bytes = new byte[byteBuffer.limit() - byteBuffer.position()];
        if (byteBuffer.isReadOnly()) {
            return null;
        }
        byteBuffer.get(bytes);
        return bytes;
    }

    private int getCameraValue(int flag) {
        if (cameraHandler != null) {
            return cameraHandler.getValue(flag);
        } else {
            return 0;
        }
    }

    void requestUsbPermission(UsbDevice usbDevice) {
        if (usbMonitor != null) {
            usbMonitor.requestPermission(usbDevice);
        }
    }

    private int resetCameraValue(int flag) {
        if (cameraHandler != null) {
            return cameraHandler.resetValue(flag);
        } else {
            return 0;
        }
    }

    final void stopSampling() {
        sampleCount = 0;
        resultCount = 0;
        running = false;
        active = false;
        stopHueTimer();
        handler.sendEmptyMessage(MSG_STOP);
    }

    /**
     * Returns the device's IO value, -2 when the camera is not open, or -3 when the read throws.
     */
    final int readIoState() {
        try {
            if (isCameraOpened()) {
                // IO 状态
                return cameraHandler.getValue(-2147483647);
            } else {
                return -2;
            }
        } catch (Exception e) {
            return -3;
        }
    }

    private boolean isCameraOpened() {
        return cameraHandler != null && cameraHandler.isOpened();
    }

    /**
     * Branches on active, which startDetection sets and stopSampling clears.
     */
    final void toggleDetection() {
        if (active) {
            stopSampling();
        } else {
            startDetection();
        }
    }

    /**
     * 启动IO监听
     */
    final void startIoListening() {
        // First check after 600 ms, then every 100 ms. The same rule about fresh Timer and task
        // applies as in startHueTimer.
        if (ioTimer == null) {
            ioTimer = new Timer();
        }
        if (ioTask == null) {
            ioTask = new IoStateTask(this);
        }
        if (ioTimer != null) {
            ioTimer.schedule(ioTask, 600, 100);
        }
    }

    final void stopIoListening() {
        // The poll counter is reset so the next session's IoStateTask starts counting from zero.
        ioStateCount = 0;
        if (ioTimer != null) {
            ioTimer.cancel();
            ioTimer = null;
        }
        if (ioTask != null) {
            ioTask.cancel();
            ioTask = null;
        }
    }

    final void stopHueTimer() {
        if (hueTimer != null) {
            hueTimer.cancel();
            hueTimer = null;
        }
        if (hueTask != null) {
            hueTask.cancel();
            hueTask = null;
        }
        // Forces the hue control off after the timer is cancelled.
        setHueValue(false);
    }

    /**
     * Forwards to the same native slots the constructor fills. The third argument is the slot
     * index.
     */
    public void setParam(float param, int id, int which) {
        fftwSuport.fftFloat(param, id, which);
    }

    public void setCallback(RefractionCallBack callback) {
        this.callback = callback;
    }

    /**
     * The timers are cancelled before the camera is released. cameraHandler is null afterwards, so
     * the setters and getters here return their defaults.
     */
    public void release() {
        stopHueTimer();
        stopIoListening();
        if (cameraHandler != null) {
            cameraHandler.release();
            cameraHandler = null;
        }
        ((SurfaceTexture) surface).release();
        if (usbMonitor != null) {
            usbMonitor.destroy();
            usbMonitor = null;
        }
    }
}
