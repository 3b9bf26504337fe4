/*
 * Runs a refraction measurement with a USB camera. The constructor reads calibration values, the
 * lens grid and the lens coordinates from ini files and passes them to the native fftwSuport
 * routines. It then sets aside one frame buffer per sample, loads an optional beep, and registers
 * a USB monitor and a camera frame listener. All status reaches the UI as messages posted to
 * MainHandler: MSG_ERROR carries a text, MSG_RESULT carries a Result. ComputeResultTask averages
 * the samples whose result is 0, turns them into sphere and cylinder values and posts the Result.
 * release() must be called at the end to free the camera, the monitor and the native state.
 */
package com.brameto.refractiontest;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.media.AudioManager;
import android.media.SoundPool;
import android.opengl.GLES11Ext;
import android.os.Handler;
import android.os.Message;

import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usbcameracommon.UVCCameraHandler;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RefractionB {
    final static String TAG = RefractionB.class.getSimpleName();

    final Handler handler;

    private Context context;

    private static final int PREVIEW_WIDTH = 640;
    private static final int PREVIEW_HEIGHT = 480;
    private static final int PRODUCT_ID = 0x6366;
    private static final int VENDOR_ID = 0x0c45;

    private final static int MSG_ERROR = 0;
    private final static int MSG_STARTED = 1;
    private final static int MSG_STOPPED = 2;
    private final static int MSG_COMPLETE = 3;
    private final static int MSG_RESULT = 4;
    private final static int MSG_DEVICE_ERROR = 5;

    /**
     * Number of frames taken per measurement, read from the seventh line of param.ini. It sizes
     * samples and the work arrays in ComputeResultTask.
     */
    int sampleCount = 1;
    /**
     * When this is 1, a SaveDataTask is queued after each computed result.
     */
    private int autoSave = 0;
    /**
     * The getters return these arrays themselves, not copies, so each new result overwrites what
     * callers already hold. oldAvgData is filled by fftwSuport.resultAvg, and newAvgData is
     * derived from it by RefractionMath.toSphereCylinder.
     */
    private float []oldAvgData = new float[3];
    private float []newAvgData = new float[3];
    ArrayList<RefractionBFrameEntry> samples;

    private Timer warningTimer = null;
    private TimerTask warningTask = null;
    private SoundPool soundPool = null;
    private int soundId, streamId;
    int warningCount = 0;
    int ioCount = 0;
    int count;

    private Timer ioTimer = null;
    private TimerTask ioTask = null;

    Object surfaceTexture;
    private USBMonitor usbMonitor;

    UVCCameraHandler cameraHandler;

    volatile boolean measuring = false;
    boolean warningOn = false;

    /**
     * A single worker thread, so saves run away from the calling thread and only one runs at a
     * time.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();

    RefractionCallBack callback = null;
    public RefractionB(Context context) {
        this.context = context;

        // The handler is created first so that every early-return error path below can post
        // MSG_ERROR.
        handler = new MainHandler(this);
        surfaceTexture = new SurfaceTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);

        // param.ini needs at least eight lines: six floats, then the sample count, then the
        // auto-save flag. If any are missing, the constructor returns before native init, USB or
        // camera setup.
        ArrayList<String> params = ImageFileUtils.readLines("param.ini");
        int size = params.size();
        if (size < 8) {
            AppLog.log(TAG, "param size:" + size);
            handler.sendMessage(Message.obtain(handler, MSG_ERROR, "param.ini error"));
            return;
        } else
            for (int i = 0; i < size; i++) {
                AppLog.log(TAG, "param:" + params.get(i));
            }

        ArrayList<String> conf = ImageFileUtils.readLines("conf.ini");
        int cSize = conf.size();
        if (cSize < 6) {
            AppLog.log(TAG, "conf size:" + cSize);
            handler.sendMessage(Message.obtain(handler, MSG_ERROR, "conf.ini error"));
            return;
        } else
            for (int i = 0; i < cSize; i++) {
                AppLog.log(TAG, "conf:" + conf.get(i));
            }

        float[] fp = new float[12];
        fp[0] = Float.parseFloat(params.get(0));
        fp[1] = Float.parseFloat(params.get(1));
        fp[2] = Float.parseFloat(params.get(2));
        fp[3] = Float.parseFloat(params.get(3));
        fp[4] = Float.parseFloat(params.get(4));
        fp[5] = Float.parseFloat(params.get(5));
        sampleCount = Integer.parseInt(params.get(6));
        autoSave = Integer.parseInt(params.get(7));
        fp[6] = Float.parseFloat(conf.get(0));
        fp[7] = Float.parseFloat(conf.get(1));
        fp[8] = Float.parseFloat(conf.get(2));
        fp[9] = Float.parseFloat(conf.get(3));
        fp[10] = Float.parseFloat(conf.get(4));
        fp[11] = Float.parseFloat(conf.get(5));

        fftwSuport.classInit(fp, fp.length);

        ArrayList<String> array = ImageFileUtils.readLines("lensarray.ini", 2);
        if (array.size() < 2) {
            AppLog.log(TAG, "lensarray size:" + array.size());
            handler.sendMessage(Message.obtain(handler, MSG_ERROR, "lensarray.ini error"));
            return;
        }
        int x = Integer.parseInt(array.get(0));
        int y = Integer.parseInt(array.get(1));
        AppLog.log(TAG, "lensarray x:" + x + ", y:" + y);
        float [] cx = new float[x * y];
        float [] cy = new float[x * y];
        ArrayList<String> coor = ImageFileUtils.readLines("lenscoor.ini");
        if (coor.size() < x * 2 * y) {
            AppLog.log(TAG, "lenscoor size:" + coor.size());
            handler.sendMessage(Message.obtain(handler, MSG_ERROR, "lenscoor.ini error"));
            return;
        }
        for (int i = 0; i < x * y; i++) {
            cx[i] = Float.parseFloat(coor.get(i*2));
            cy[i] = Float.parseFloat(coor.get(i*2+1));
        }
        AppLog.log(TAG, "initCoor x:" + x + ", y:" + y + ", " + cx[0] + ", " + cy[0]);
        fftwSuport.initCoor(x, y, cx, cy);
        // Each entry owns a 640*480 byte buffer. The buffers are allocated once here and reused by
        // every measurement.
        samples = new ArrayList<>();
        for (int i = 0; i < sampleCount; i++)
            samples.add(new RefractionBFrameEntry(i));
        loadBeepSound();

        usbMonitor = new USBMonitor(this.context, new RefractionBDeviceListener(this));
        usbMonitor.register();

        // The context is cast to Activity, so constructing this with any other Context throws
        // ClassCastException.
        cameraHandler = UVCCameraHandler.createHandler(
                (Activity) this.context, PREVIEW_WIDTH, PREVIEW_HEIGHT,
                new RefractionBFrameListener(this));
    }

    void schedulePermissionRequest(final UsbDevice device) {
        // The Handler binds to the calling thread's Looper, so this must run on a Looper thread.
        // The open task runs 500 ms later.
        new Handler().postDelayed(new RefractionBDeviceOpenTask(this, device), 500);
    }

    void setHue(boolean active) {
        // Any exception from the camera is logged and swallowed, so start, stop and release go on
        // regardless.
        try {
            int hue = 0;
            // camera hue control
            if (cameraHandler != null)
                hue = cameraHandler.setValue(-2147483644, active ? 1 : 0);
            AppLog.log(TAG, "HUE VALUE SET:" + (active ? 1 : 0) + ", GET:" + hue);
        } catch (Exception ex) {
            AppLog.log(TAG, "HUE VALUE SET Error: " + ex.getMessage());
        }
    }

    /**
     * These wrappers return false or 0 when there is no camera handler, so a 0 cannot be told
     * apart from a real value of 0.
     */
    private boolean isSupported(final int bit) {
        return cameraHandler != null && cameraHandler.checkSupportFlag(bit);
    }

    private int getCameraValue(final int id) {
        return cameraHandler != null ? cameraHandler.getValue(id) : 0;
    }

    private int resetCameraValue(final int id) {
        return cameraHandler != null ? cameraHandler.resetValue(id) : 0;
    }

    private int setCameraValue(final int id, final int value) {
        return cameraHandler != null ? cameraHandler.setValue(id, value) : 0;
    }

    private void loadBeepSound() {
        // The SoundPool is created only when beep.ogg exists in basePath. Otherwise soundPool stays
        // null and play_voice, stop_voice and releaseSound do nothing.
        if (ImageFileUtils.exists(ImageFileUtils.basePath + "beep.ogg")) {
            try {
                Class audioSystemClass = Class.forName("android.media.AudioSystem");
                Field sseField = audioSystemClass.getDeclaredField("STREAM_SYSTEM_ENFORCED");
                sseField.getInt(audioSystemClass);
            } catch (Exception ignored) {
            }
            soundPool = new SoundPool(5, AudioManager.STREAM_SYSTEM, 0);
            soundId = soundPool.load(ImageFileUtils.basePath + "beep.ogg", 1);
        }
    }

    private boolean isCameraOpened() {
        return cameraHandler != null && cameraHandler.isOpened();
    }

    private void releaseSound() {
        if (soundPool != null)
            soundPool.release();
    }

    private void startMeasuring() {
        // count is reset before the flags are set, and MSG_STARTED is posted only after the beep
        // and the camera control are switched on.
        count = 0;
        measuring = true;
        warningOn = true;
        this.play_voice();
        setHue(true);
        handler.sendEmptyMessage(MSG_STARTED);
    }

    final void stopMeasuring() {
        count = 0;
        warningOn = false;
        measuring = false;
        this.stop_voice();
        setHue(false);
        handler.sendEmptyMessage(MSG_STOPPED);
    }

    /**
     * Once scheduled, WarningTask runs every 1500 ms after a 100 ms delay. An existing timer and
     * task are reused rather than replaced.
     */
    private void startWarning() {
        if (warningTimer == null) {
            warningTimer = new Timer();
        }
        if (warningTask == null) {
            warningTask = new WarningTask(this);
        }
        if (warningTimer != null) {
            warningTimer.schedule(warningTask, 100, 1500);
        }
    }

    private void stopWarning() {
        // Both the timer and the task are nulled because a cancelled Timer cannot take new tasks.
        // The next start therefore builds fresh ones.
        if (warningTimer != null) {
            warningTimer.cancel();
            warningTimer = null;
        }
        if (warningTask != null) {
            warningTask.cancel();
            warningTask = null;
        }
        AppLog.log(TAG, "stopWaring");
        setHue(false);
    }

    /**
     * Once scheduled, IoListenTask polls every 100 ms after a 600 ms delay.
     */
    final void startListenIo() {
        AppLog.log(TAG, "IO startListenIOState");
        if (ioTimer == null) {
            ioTimer = new Timer();
        }
        if (ioTask == null) {
            ioTask = new IoListenTask(this);
        }
        if (ioTimer != null) {
            ioTimer.schedule(ioTask, 600, 100);
        }
    }

    final void stopListenIo() {
        AppLog.log(TAG, "IO stopListenIOState");
        // ioCount is cleared so the next listening session counts from zero.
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

    void requestUsbPermission(final UsbDevice device) {
        AppLog.log(TAG, "* ^-^ requestPermission #? ");
        final String serialNumber = usbMonitor != null && usbMonitor.hasPermission(device) ? device.getSerialNumber() : null;
        int productId = device.getProductId();
        int vendorId = device.getVendorId();
        AppLog.log(TAG, "********** ^-^ :" + serialNumber);
        // The expected and the found product and vendor ids are posted as an MSG_ERROR text,
        // printed in decimal, before permission is requested.
        handler.sendMessage(Message.obtain(handler, MSG_ERROR,
                "o. " + PRODUCT_ID + ", " + VENDOR_ID + ", v. " + productId + ", " + vendorId));
        if (usbMonitor != null)
            usbMonitor.requestPermission(device);
    }

    /**
     * Returns -2 when the camera is not open and -3 when the read throws, so callers can tell
     * these two cases apart.
     */
    final int readIoState() {
        try {
            // the IO state is read through a camera control value
            return isCameraOpened() ? cameraHandler.getValue(-2147483647) : -2;
        } catch (Exception ex) {
            AppLog.log(TAG, "Get IO: " + ex.getMessage());
            return -3;
        }
    }

    public void play_voice() {
        if(soundPool != null) {
            // A loop count of -1 repeats the beep until stop_voice stops it. streamId is kept so
            // that stop_voice can target this stream.
            streamId = soundPool.play(soundId, 0.1f, 0.1f, 1, -1, 1.0f);
        }
    }

    public void stop_voice() {
        if(soundPool != null)
            soundPool.stop(streamId);
    }

    public void setCallback(RefractionCallBack callback) {
        this.callback = callback;
    }

    public float[] getOldAvgData() {
        return this.oldAvgData;
    }

    public float[] getNewAvgData() {
        return this.newAvgData;
    }

    /**
     * Each click toggles between start and stop, based on the measuring flag.
     */
    public void onButtonClicked() {
        AppLog.log(TAG, "onButtonClicked: " + measuring);
        if (measuring) {
            stopMeasuring();
        } else {
            startMeasuring();
        }
    }

    public void release() {
        // Sound is released first, then the control is switched off and I/O polling stops. The
        // camera and monitor are released and nulled, so the wrappers above fall back to defaults.
        // The native state is freed last.
        releaseSound();
        setHue(false);
        stopListenIo();
        if (cameraHandler != null) {
            cameraHandler.release();
            cameraHandler = null;
        }
        ((SurfaceTexture) surfaceTexture).release();
        if (usbMonitor != null) {
            usbMonitor.destroy();
            usbMonitor = null;
        }
        fftwSuport.classFree();
    }

    /**
     * result stays -1 until something sets it. Only entries whose result is 0 count toward the
     * average.
     */
    class RefractionBFrameEntry {
        int index;
        byte []rawData = new byte[PREVIEW_WIDTH * PREVIEW_HEIGHT];
        float []avgData = new float[3];
        int result = -1;

        RefractionBFrameEntry(int i) {
            index = i;
        }
    }

    class ComputeResultTask implements Runnable {
        @Override
        public void run() {
            // Valid entries are packed to the front of s, c and a, and count tells resultAvg how
            // many to use. Example: with sampleCount 5 and only entries 1 and 3 at result 0, count
            // becomes 2, s[0] comes from entry 1 and s[1] from entry 3.
            int count = 0;
            float []s = new float[sampleCount];
            float []c = new float[sampleCount];
            float []a = new float[sampleCount];
            for (int i = 0; i < sampleCount; i++) {
                RefractionBFrameEntry entry = samples.get(i);
                if (entry.result == 0) {
                    s[count] = entry.avgData[0];
                    c[count] = entry.avgData[1];
                    a[count] = entry.avgData[2];
                    count++;
                }
            }
            AppLog.log(TAG, "GetResult count: " + count);

            fftwSuport.resultAvg(oldAvgData, s, c, a, count);

            AppLog.log(TAG, "GetResult old: " + oldAvgData[0] + "," + oldAvgData[1] + "," + oldAvgData[2]);

            RefractionMath.toSphereCylinder(newAvgData, oldAvgData);

            AppLog.log(TAG, "GetResult new: " + newAvgData[0] + "," + newAvgData[1] + "," + newAvgData[2]);

            Result result = RefractionMath.toResult(newAvgData);
            handler.sendMessage(Message.obtain(handler, MSG_RESULT, result));

            // measuring is cleared only after the result is posted, so the next click starts a new
            // measurement.
            measuring = false;
            if (autoSave == 1) {
                executor.execute(new SaveDataTask());
            }
        }
    }

    private class SaveDataTask implements Runnable {
        @Override
        public void run() {
            // The directory is named after the current time to the second, so two saves within the
            // same second write into the same directory. Each sample i produces i.raw with its
            // frame bytes and i.txt with its three averages and its result.
            SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());
            String dirName = df.format(new Date());

            for (int i = 0; i < sampleCount; i++) {
                RefractionBFrameEntry entry = samples.get(i);
                ImageFileUtils.writeRaw(entry.rawData, dirName + "/" + i + ".raw");
                ImageFileUtils.writeText("S:" + entry.avgData[0] + ", C" + entry.avgData[1] + ", " +
                                "A" + entry.avgData[2] + ", result: " + entry.result,
                        dirName + "/" + i + ".txt", false);
            }
        }
    }
}
