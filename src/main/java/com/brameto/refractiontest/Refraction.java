/*
 * Same device flow as RefractionMeter, but the result is computed here. Twenty
 * RefractionFrameEntry tasks each hold one frame's pixels and run CalculateResult on a
 * single-thread executor. When the entry with index 19 finishes, it queues ResultPublishTask,
 * which reads the native result, stores the rounded and derived values and posts MSG_RESULT. USB
 * events come through UsbConnectListener, frames through RefractionFrameHandler, IO polls through
 * IoStateWatchTask and hue pulses through PulseTask. Because the executor has one thread, the
 * publish step runs only after every entry queued before it.
 */
package com.brameto.refractiontest;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.opengl.GLES11Ext;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usbcameracommon.UVCCameraHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Refraction {
    private static final int PRODUCT_CODE = 0x6366;
    private static final int VENDOR_CODE = 0xC45;
    static final String TAG = Refraction.class.getSimpleName();
    private Context context;

    /**
     * Sets both the number of frame entries and the frame count given to fftwSuport.Init.
     */
    private final int sampleSize = 20;

    /**
     * Built once in the constructor and reused every session. Entry i sits at list position i and
     * passes i to CalculateResult.
     */
    ArrayList<RefractionFrameEntry> calcTasks;

    boolean active;

    volatile boolean running;

    private USBMonitor usbMonitor;

    final Handler handler = new SamplingHandler(this);

    private static final int MSG_REQUEST_PERMISSION = 0;
    private static final int MSG_START = 1;
    private static final int MSG_STOP = 2;
    private static final int MSG_WARNING_OFF = 3;
    private static final int MSG_RESULT = 4;
    private static final int MSG_CANCEL = 5;

    UVCCameraHandler cameraHandler;
    Object surfaceTexture;
    /**
     * One thread runs the entries and the publish task strictly in submission order.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    RefractionCallBack callback = null;

    /**
     * Formats the se field, which ResultPublishTask sets to the spherical equivalent. It is 0
     * before any result.
     */
    public String getSe() {
        return RefractionMath.formatDiopter(this.se);
    }

    /**
     * Returns the GetCredible value stored in credible, not the rounded cylinder held in
     * resultValues[1].
     */
    public String getCe() {
        return String.valueOf(this.credible);
    }

    public String getDm1() {//dm1
        return String.valueOf(this.dm1);
    }

    public String getDm2() {//dm2
        return String.valueOf(this.dm2);
    }

    /**
     * Read when a result is published, by both GetResult and GetCredible.
     */
    public void childMode(boolean childMode) {
        Log.d(TAG, "setChildMode " + childMode);
        this.childMode = childMode;
    }

    int sampleCount;

    int pendingCount = 0;
    private String deviceId;
    /**
     * Holds sphere, cylinder and axis. The same array is overwritten by every publish.
     */
    private float[] resultValues = new float[3];
    private float se;
    private float credible;
    private boolean childMode = false;

    private int setCameraValue(int flag, int value) {
        if (cameraHandler != null) {
            return cameraHandler.setValue(flag, value);
        }
        return 0;
    }

    /**
     * new Handler() needs a Looper on the calling thread. RefractionPermissionTask runs 500 ms
     * later.
     */
    void requestPermissionDelayed(UsbDevice usbDevice) {
        new Handler().postDelayed(new RefractionPermissionTask(this, usbDevice), 500);
    }

    void setHueValue(final boolean value) {
        try {
            // The returned value is logged so the device's answer to the hue write shows next to
            // the value sent.
            int ret = cameraHandler != null ? cameraHandler.setValue(-2147483644, value ? 1 : 0) : 0;
            AppLog.log(TAG, "HUE VALUE SET:" + (value ? 1 : 0) + ", GET:" + ret);
        } catch (Exception e) {
            AppLog.log(TAG, "HUE VALUE SET Error: " + e.getMessage());
        }
    }

    private boolean isFlagSupported(int flag) {
        if (cameraHandler != null) {
            return cameraHandler.checkSupportFlag(flag);
        } else {
            return false;
        }
    }

    private int getCameraValue(int flag) {
        if (cameraHandler != null) {
            return cameraHandler.getValue(flag);
        } else {
            return 0;
        }
    }

    /**
     * One frame slot: 19200 pixels, filled before the entry is put on the executor.
     */
    class RefractionFrameEntry implements Runnable {
        int[] pixels = new int[FRAME_HEIGHT * FRAME_WIDTH];
        private int index;

        RefractionFrameEntry(int i) {
            this.index = i;
        }

        @Override
        public void run() {
            AppLog.log(Refraction.TAG, "----------TaskCalc start " + this.index);
            fftwSuport.CalculateResult(pixels, this.index);//pixels中存储的是图像信息
            AppLog.log(Refraction.TAG, "----------TaskCalc end " + this.index);
            // Only the last entry triggers publishing. With sampleSize 20, index 19 queues
            // ResultPublishTask behind anything already submitted.
            if (this.index >= Refraction.this.sampleSize-1) {
                executor.execute(new ResultPublishTask());
            }
        }
    }

    private class ResultPublishTask implements Runnable {
        ResultPublishTask() {
        }

        @Override
        public void run() {
            // The code reads five values: sphere, cylinder, axis, dm1 and dm2.
            float[] result = fftwSuport.GetResult(childMode);
            AppLog.log(Refraction.TAG, "GetResult S:" + result[0] + ", C:" + result[1] + ", A:" + result[2] + ", DM1:" + result[3] + ", DM2:" + result[4]);
            // Sphere and cylinder are passed a 0.25 step, while the axis is kept as returned.
            resultValues[0] = RefractionMath.roundToStep(result[0], 0.25f);
            resultValues[1] = RefractionMath.roundToStep(result[1], 0.25f);
            resultValues[2] = result[2];
            dm1 = result[3];
            dm2 = result[4];
            se = RefractionMath.roundCombined(result[0], result[1], 0.25f);
            credible = fftwSuport.GetCredible(childMode);
            Result refractionResult = RefractionMath.toResult(resultValues);
            handler.sendMessage(Message.obtain(handler, MSG_RESULT, refractionResult));
            // running is cleared after posting, so the next toggleSampling starts a new session
            // even though active is still true.
            running = false;
        }
    }

    /**
     * Takes the first device that getDevices yields, with no vendor or product filter; the IDs are
     * only logged. With no device, next() throws, usbDevice becomes null and "not found device" is
     * posted.
     */
    private void requestPermissionForFirstDevice() {
        UsbDevice usbDevice;
        AppLog.log(TAG, "* ^-^ requestPermission #? ");
        if (usbMonitor == null) {
            return;
        }
        Iterator<UsbDevice> it = usbMonitor.getDevices();
        try {
            usbDevice = it.next();
        } catch (Exception e) {
            Log.i(TAG, "" + e.getMessage());
            usbDevice = null;
        }
        if (usbDevice == null) {
            handler.sendMessage(Message.obtain(handler, MSG_REQUEST_PERMISSION, "not found device"));
            return;
        }
        int productId = usbDevice.getProductId();
        int vendorId = usbDevice.getVendorId();
        AppLog.log(TAG, "********** ^-^ o. " + PRODUCT_CODE + ", " + VENDOR_CODE + ", v. " + productId + ", " + vendorId);
        handler.sendMessage(Message.obtain(handler, MSG_REQUEST_PERMISSION, "request Permission"));
        if (usbMonitor != null) {
            usbMonitor.requestPermission(usbDevice);
        }
    }

    /**
     * Starts no worker thread here; it only sets the flags, starts the hue timer and posts
     * MSG_START.
     */
    private void startSampling() {
        running = true;
        sampleCount = 0;
        active = true;
        startHueTimer();
        handler.sendEmptyMessage(MSG_START);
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
        active = false;
        running = false;
        stopHueTimer();
        handler.sendEmptyMessage(MSG_STOP);
    }

    private boolean isCameraOpened() {
        return cameraHandler != null && cameraHandler.isOpened();
    }

    private Timer hueTimer;
    private TimerTask hueTask;

    /**
     * A cancelled Timer or task cannot be reused. stopHueTimer nulls both so this builds new ones;
     * it runs first, as a timer may still pulse when a result of an earlier capture has cleared
     * running. The first pulse comes after 100 ms, then one every 1500 ms.
     */
    private void startHueTimer() {
        stopHueTimer();
        if (hueTimer == null) {
            hueTimer = new Timer();
        }
        if (hueTask == null) {
            hueTask = new PulseTask(this);
        }
        if (hueTimer != null) {
            hueTimer.schedule(hueTask, 100, 1500);
        }
    }

    private void requestStoragePermissions() {
        // Runtime permission is checked only on API 23 and later, and only for write access. The
        // answer arrives in the Activity's onRequestPermissionsResult with request code 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        (Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }
        }
    }

    /**
     * Branches on running, not active, so a finished result counts as stopped.
     */
    final void toggleSampling() {
        AppLog.log(TAG, "onButtonClicked: " + running);
        if (running) {
            stopSampling();
        } else {
            startSampling();
        }
    }

    private Timer ioTimer = null;
    private TimerTask ioTask = null;
    int ioCount = 0;

    /**
     * The first IO read comes after 600 ms, then one every 100 ms.
     */
    final void startIoListening() {
        AppLog.log(TAG, "== start Listen IO State");
        if (ioTimer == null) {
            ioTimer = new Timer();
        }
        if (ioTask == null) {
            ioTask = new IoStateWatchTask(this);
        }
        if (ioTimer != null) {
            ioTimer.schedule(ioTask, 600, 100);
        }
    }

    final void stopIoListening() {
        AppLog.log(TAG, "== stop Listen IO State");
        // The poll counter is reset so a new IoStateWatchTask counts from zero.
        ioCount = 0;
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
        AppLog.log(TAG, "stopWaring");
        setHueValue(false);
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
            AppLog.log(TAG, "Get IO: " + e.getMessage());
            return -3;
        }
    }

    private static final int FRAME_WIDTH = 160;
    private static final int FRAME_HEIGHT = 120;

    /**
     * The context must be an Activity; it is cast for the permission request and for
     * createHandler. Native slots 0–4 are filled before Init(sampleSize), and the frame entries
     * exist before the frame handler can fill them.
     */
    public Refraction(Context context) {
        this.context = context;
        AppLog.log(TAG, "init Context " + context);
        requestStoragePermissions();
        this.surfaceTexture = new SurfaceTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        AppLog.log(TAG, "init surface " + surfaceTexture);
        calcTasks = new ArrayList<RefractionFrameEntry>();
        for (int i = 0; i < sampleSize; ++i) {
            calcTasks.add(new RefractionFrameEntry(i));
        }
        fftwSuport.fftFloat(0.0075F, 0, 0);
        fftwSuport.fftFloat(0f, 2000, 1);
        fftwSuport.fftFloat(0f, 0, 2);
        fftwSuport.fftFloat(1.3384f, 0, 3);
        fftwSuport.fftFloat(2.8842f, 0, 4);
        fftwSuport.Init(sampleSize);
        AppLog.log(TAG, "init param " + sampleSize);
        usbMonitor = new USBMonitor(context, new UsbConnectListener(this));
        usbMonitor.register();
        cameraHandler = UVCCameraHandler.createHandler((Activity) context, FRAME_WIDTH, FRAME_HEIGHT, new RefractionFrameHandler(this));

    }

    public void setCallback(RefractionCallBack callback) {
        this.callback = callback;
    }

    public void setDeviceID(String deviceIdVal) {
        this.deviceId = deviceIdVal;
        // Saved in the private "Config" preferences, and apply writes in the background.
        // getDeviceID returns only the in-memory field and does not read it back.
        SharedPreferences.Editor editor = context.getSharedPreferences("Config", Context.MODE_PRIVATE).edit();
        editor.putString("P25446V3141", this.deviceId);
        editor.apply();
    }

    /**
     * Timers are cancelled before the camera is released. Afterwards cameraHandler and usbMonitor
     * are null, and the helpers here fall back to their defaults.
     */
    public void release() {
        stopHueTimer();
        stopIoListening();
        if (cameraHandler != null) {
            cameraHandler.release();
            cameraHandler = null;
        }
        ((SurfaceTexture) surfaceTexture).release();
        if (usbMonitor != null) {
            usbMonitor.destroy();
            usbMonitor = null;
        }
    }

    void requestUsbPermission(final UsbDevice usbDevice) {
        AppLog.log(TAG, "* ^-^ requestPermission #? " + usbDevice);
        // getProductName and getSerialNumber need API 21; the values are only logged. The serial
        // can be read only with the device's permission, which is asked for below.
        String name = usbDevice.getProductName();
        AppLog.log(TAG, "requestPermission: " + name);
        String sNo = usbMonitor != null && usbMonitor.hasPermission(usbDevice) ? usbDevice.getSerialNumber() : null;
        int productId = usbDevice.getProductId();
        int vendorId = usbDevice.getVendorId();
        AppLog.log(TAG, "********** ^-^ o. " + PRODUCT_CODE + ", " + VENDOR_CODE + ", v. " + productId + ", " + vendorId + ":" + sNo);

        handler.sendMessage(Message.obtain(handler, MSG_REQUEST_PERMISSION, "request Permission"));
        if (usbMonitor != null) {
            usbMonitor.requestPermission(usbDevice);
        }
    }

    /**
     * The third argument selects the native slot, as in the constructor.
     */
    public void setParam(float param, int id, int which) {
        fftwSuport.fftFloat(param, id, which);
    }

    private float dm1, dm2;

    /**
     * Calls Init(1), which leaves the native side set up for one frame until Init is called again.
     * It reads 21 bitmaps named from the offset i−10. Example: i=0 gives "-10.bmp", i=10 gives
     * "0.bmp" and i=11 gives "+1.bmp".
     */
    public void imgTest() {// xxx_680中,共21张图像
        fftwSuport.Init(1);

        String rootPath = Environment.getExternalStorageDirectory().getPath() + "/";
        String fileName = "xxx-680/";
        for (int i = 0; i < 21; ++i) {
            String bmpSuffix = (i - 10) > 0 ? ("+" + (i - 10) + ".bmp") : ((i - 10) + ".bmp");//图像序列

            String filePath = rootPath + fileName + bmpSuffix;
            Log.i(TAG, "IMG_Test filePath: " + filePath);
            int[] pixels = new int[FRAME_WIDTH * FRAME_HEIGHT];
            ImageFileUtils.readBitmap(filePath, pixels);
            for (int j = 0; j < 1; ++j) {//只处理一个图像
                // Each bitmap is computed and read back on its own, as index 0.
                fftwSuport.CalculateResult(pixels, j);
            }
            float[] ret = fftwSuport.GetResult(childMode);
            Log.i(TAG, "GetResult: " + ret[0] + "," + ret[1] + "," + ret[2] + "," + ret[3]);
            // Rounds to the nearest 25 hundredths, with half away from zero. Example: -1.37 gives
            // (-137-12.5)/25 = -5.98, truncated to -5, times 25 = -125, shown as -1.25.
            int rS = (ret[0] < 0 ? (int) ((ret[0] * 100 - 12.5) / 25.0) : (int) ((ret[0] * 100 + 12.5) / 25.0)) * 25;
            int rC = (ret[1] < 0 ? (int) ((ret[1] * 100 - 12.5) / 25.0) : (int) ((ret[1] * 100 + 12.5) / 25.0)) * 25;
            int rA = (int) ret[2];
            String retStr;
            // When the cylinder rounds to zero, the axis is shown as -1.
            if (rC == 0) {
                rA = -1;
            }
            retStr = "[ S: " + rS / 100.0 + ", C: " + rC / 100.0 + ", A: " + rA + " ]";
            Log.i(TAG, retStr);
            // The text file gets the unrounded values, prefixed with the bitmap name. The file is
            // named from the same offset, e.g. i=11 gives "+1.txt".
            retStr = bmpSuffix + "[ S: " + ret[0] + ", C: " + ret[1] + ", A: " + ret[2] + " ]";
            String retName = i > 10 ? "+" + (i - 10) + ".txt" : (i - 10) + ".txt";
            ImageFileUtils.writeText(retStr,retName, false);
        }
    }

    public String getDeviceID() {
        return deviceId;
    }
}
