/*
 * Drives a camera-based refraction measurement: it loads calibration from param.ini, conf.ini,
 * lensarray.ini and lenscoor.ini, passes them to fftwSuport, then opens a USB camera through
 * USBMonitor and UVCCameraHandler. Captured frames land in a fixed list of RefractionAFrameEntry
 * buffers, each run on the single-thread executor to produce three values and a status. The entry
 * with the last index queues a ResultTask on a second single-thread executor, which averages the
 * successful frames, converts them, and posts a Result to the handler. A SaveTask may then follow
 * to dump raw frames. Capture is toggled by onButtonClicked, which also sets the camera control
 * this class calls hue, starts or stops a looping beep, and posts MSG_START or MSG_STOP.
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
import android.util.Log;

import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usbcameracommon.UVCCameraHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RefractionA {

    static final String TAG = "RefractionA";

    /**
     * Every frame buffer, conversion and raw dump assumes exactly this 640x480 size, so WIDTH *
     * HEIGHT = 307200 values per frame.
     */
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;

    private static final int VENDOR_ID = 3141;
    private static final int PRODUCT_ID = 25446;

    /**
     * What codes the handler receives; MSG_INFO carries a String and MSG_RESULT carries a Result
     * as the message object.
     */
    private static final int MSG_INFO = 0;
    private static final int MSG_START = 1;
    private static final int MSG_STOP = 2;
    private static final int MSG_STATE = 3;
    private static final int MSG_RESULT = 4;
    private static final int MSG_CLOSE = 5;

    int frameCount = 1;
    private int autoContinue = 0;
    /**
     * oldData receives the averaged three values from resultAvg, and newData receives their
     * conversion by toSphereCylinder; both are reused across measurements and exposed by the
     * accessors below.
     */
    private float[] oldData = new float[3];
    private float[] newData = new float[3];

    private Timer warnTimer = null;
    private TimerTask warnTask = null;

    private SoundPool soundPool = null;
    private int beepId;
    private int streamId;

    /**
     * ioCount is reset to 0 by stopIoListen, and counter is zeroed on every capture start and
     * stop.
     */
    int ioFlag = 0;
    int ioCount = 0;
    int counter;
    private Timer ioTimer = null;
    private TimerTask ioTask = null;

    volatile boolean running = false;
    boolean voiceOn = false;

    /**
     * Both executors are single-threaded, so frame calculations run one at a time in submit order,
     * and ResultTask and SaveTask never overlap each other.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    private ExecutorService resultExecutor = Executors.newSingleThreadExecutor();
    RefractionCallBack callback = null;

    private Context context;
    private USBMonitor usbMonitor;
    UVCCameraHandler cameraHandler;
    Object surfaceTexture;

    /**
     * Created once in the constructor with frameCount entries indexed 0..frameCount-1. It stays
     * null if an earlier config check returns early.
     */
    ArrayList<RefractionAFrameEntry> frames;

    final Handler handler = new MessageHandler(this);

    /**
     * One reusable slot per frame: pixels are filled before run is submitted, and values and
     * result hold the outcome, with result set to -1 until the first calculation.
     */
    class RefractionAFrameEntry implements Runnable {
        int[] pixels = new int[WIDTH * HEIGHT];
        float[] values = new float[3];
        int result = -1;
        private int index;

        RefractionAFrameEntry(int idx) {
            index = idx;
        }

        @Override
        public void run() {

            // A fresh array per run, so the raw pixels stay untouched for SaveTask, which later
            // reads their low byte.
            int[] data = new int[WIDTH * HEIGHT];

            FrameUtils.convertToArgb(data, pixels, WIDTH, HEIGHT);

            AppLog.info(TAG, "----------TaskCalc start " + index);
            // Only a return of 0 counts as a usable frame in ResultTask; values is filled in
            // place.
            result = fftwSuport.calcRefraction(data, WIDTH, HEIGHT, values);
            AppLog.info(TAG, "----------TaskCalc end "
                            + index
                            + ", ret: " + result
                            + ", result "
                            + values[0] + ", "
                            + values[1] + ", "
                            + values[2]
            );

            // Only the entry with the final index triggers averaging. With frameCount 3, entries 0
            // and 1 just compute, and entry 2 queues ResultTask. Because the executor is
            // single-threaded, the earlier entries have already finished by then.
            if (index >= (frameCount - 1)) {
                resultExecutor.execute(new ResultTask());
            }
        }
    }

    private class ResultTask implements Runnable {
        @Override
        public void run() {

            // Successful frames are packed to the front. With frameCount 5 and frames 1 and 3
            // failing, count is 3 and slots 0..2 hold frames 0, 2 and 4, while the trailing slots
            // stay 0 and are excluded by passing count.
            float[] s = new float[frameCount];
            float[] c = new float[frameCount];
            float[] a = new float[frameCount];

            int count = 0;
            for (int i = 0; i < frameCount; i++) {
                RefractionAFrameEntry frame = frames.get(i);
                if (frame.result == 0) {
                    s[count] = frame.values[0];
                    c[count] = frame.values[1];
                    a[count] = frame.values[2];
                    count++;
                }
            }

            AppLog.info(TAG, "GetResult count: " + count);

            fftwSuport.resultAvg(oldData, s, c, a, count);

            AppLog.info(TAG, "GetResult old: " + oldData[0] + "," + oldData[1] + "," + oldData[2]);

            RefractionMath.toSphereCylinder(newData, oldData);

            AppLog.info(TAG, "GetResult new: " + newData[0] + "," + newData[1] + "," + newData[2]);

            Result result = RefractionMath.toResult(newData);

            handler.sendMessage(Message.obtain(handler, MSG_RESULT,  result));

            // Cleared only after the result is posted, so a button press during averaging sees
            // running still true and stops instead of starting.
            running = false;

            if (autoContinue == 1) {
                resultExecutor.execute(new SaveTask());
            }
        }
    }

    private class SaveTask implements Runnable {
        @Override
        public void run() {
            // All frames of one measurement share a folder named by the current time to the
            // second, so two saves in the same second write to the same paths.
            String prefix = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault()).format(new Date());

            for (int index = 0; index < frameCount; index++) {
                RefractionAFrameEntry frame = frames.get(index);

                byte[] data = new byte[WIDTH * HEIGHT];
                for (int i = 0; i < data.length; i++) {
                    // Keeps only the lowest 8 bits of each int pixel, so 0xFF123456 is stored as
                    // 0x56, giving one byte per pixel.
                    data[i] = (byte)(frame.pixels[i] & 0x0000FF);
                }

                ImageFileUtils.writeRaw(data, prefix + "/" + index + ".raw");
                ImageFileUtils.writeText(
                        "S:" + frame.values[0] + ", C" + frame.values[1] + ", A"+ frame.values[2] + ", result: " + frame.result,
                        prefix + "/" + index + ".txt",
                        false
                );
            }
        }
    }

    /**
     * Any failed file check posts an MSG_INFO error and returns at once. Later steps such as sound
     * loading, USB monitor registration and camera handler creation are then skipped, and those
     * fields stay null.
     */
    public RefractionA(Context context) {
        this.context = context;

        surfaceTexture = new SurfaceTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);

        ArrayList<String> param = ImageFileUtils.readLines("param.ini");
        int size = param.size();
        if (size < 8) {
            AppLog.info(TAG, "param size:" + size);
            handler.sendMessage(Message.obtain(handler, MSG_INFO,  "param.ini error"));
            return;
        }

        for (int i = 0; i < size; i++) {
            AppLog.info(TAG, "param:" + param.get(i));
        }

        ArrayList<String> config = ImageFileUtils.readLines("conf.ini");
        int cfglen = config.size();
        if (cfglen < 6) {
            AppLog.info(TAG, "conf size:" + cfglen);
            handler.sendMessage(Message.obtain(handler, MSG_INFO,  "conf.ini error"));
            return;
        }

        for (int i = 0; i < cfglen; i++) {
            AppLog.info(TAG, "conf:" + config.get(i));
        }

        float[] conf = new float[12];
        conf[0] = Float.parseFloat(param.get(0));
        conf[1] = Float.parseFloat(param.get(1));
        conf[2] = Float.parseFloat(param.get(2));
        conf[3] = Float.parseFloat(param.get(3));
        conf[4] = Float.parseFloat(param.get(4));
        conf[5] = Float.parseFloat(param.get(5));

        frameCount = Integer.parseInt(param.get(6));
        autoContinue = Integer.parseInt(param.get(7));


        conf[6] = Float.parseFloat(config.get(0));
        conf[7] = Float.parseFloat(config.get(1));
        conf[8] = Float.parseFloat(config.get(2));
        conf[9] = Float.parseFloat(config.get(3));
        conf[10] = Float.parseFloat(config.get(4));
        conf[11] = Float.parseFloat(config.get(5));

        frames = new ArrayList<>();
        for (int i = 0; i < frameCount; i++) {
            frames.add(new RefractionAFrameEntry(i));
        }

        // The native side is initialised only after both files parse. release later calls
        // classFree to pair with it.
        fftwSuport.classInit(conf, conf.length);

        ArrayList<String> array = ImageFileUtils.readLines("lensarray.ini", 2);
        if (array.size() < 2) {
            AppLog.info(TAG, "lensarray size:" + array.size());
            handler.sendMessage(Message.obtain(handler, MSG_INFO, "lensarray.ini error"));
            return;
        }

        int x = Integer.parseInt(array.get(0));
        int y = Integer.parseInt(array.get(1));

        AppLog.info(TAG, "lensarray x:" + x + ", y:" + y);

        int len = x * y;
        float[] cx = new float[len];
        float[] cy = new float[len];

        ArrayList<String> coor = ImageFileUtils.readLines("lenscoor.ini");
        if (coor.size() < (x * 2 * y)) {
            AppLog.info(TAG, "lenscoor size:" + coor.size());
            handler.sendMessage(Message.obtain(handler, MSG_INFO, "lenscoor.ini error"));
            return;
        }
        for (int i = 0; i < len; i++) {
            int j = i * 2;
            cx[i] = Float.parseFloat(coor.get(j));
            cy[i] = Float.parseFloat(coor.get(j + 1));
        }

        AppLog.info(TAG, "initCoor x:" + x + ", y:" + y + ", " + cx[0] + ", " + cy[0]);
        fftwSuport.initCoor(x, y, cx, cy);

        initSound();

        RefractionADeviceListener connectListener = new RefractionADeviceListener(this);

        usbMonitor = new USBMonitor(context, connectListener);
        usbMonitor.register();

        final RefractionAFrameListener listener = new RefractionAFrameListener(this);

        // The cast means the constructor's context must be an Activity. The frame listener is what
        // fills the frame entries from the camera.
        cameraHandler = UVCCameraHandler.createHandler((Activity)context, WIDTH, HEIGHT, listener);
    }

    /**
     * Writes fixed sample values to indices 0..9, so frameCount must be at least 10 or the array
     * stores throw. It overwrites newData with the average.
     */
    public void avgTest() {
        float[] s = new float[frameCount];
        float[] c = new float[frameCount];
        float[] a = new float[frameCount];

        s[0] = 0.41387177f;
        c[0] = 3.446867f;
        a[0] = 163.59605f;
        s[1] = 0.8097973f;
        c[1] = 2.5011005f;
        a[1] = 165.8486f;
        s[2] = 0.3497162f;
        c[2] = 2.7236042f;
        a[2] = 165.24326f;

        s[3] = 0.3703556f;
        c[3] = 15.350731f;
        a[3] = 0.23913853f;
        s[4] = -9.854609f;
        c[4] = 10.261063f;
        a[4] = 84.47621f;

        s[5] = 0.22372055f;
        c[5] = 16.64947f;
        a[5] = 177.18521f;
        s[6] = -2.065092f;
        c[6] = 5.2653694f;
        a[6] = 140.7687f;
        s[7] = -0.35885525f;
        c[7] = 2.924201f;
        a[7] = 177.08035f;

        s[8] = -1.7999649f;
        c[8] = 4.5588017f;
        a[8] = 133.2254f;

        s[9] = -0.8822403f;
        c[9] = 1.7063007f;
        a[9] = 152.48442f;

        AppLog.info(TAG, "GetResult count: " + frameCount + ", " + newData[0] + "," + newData[1] + "," + newData[2]);

        fftwSuport.resultAvg(newData, s, c, a, frameCount);

        AppLog.info(TAG, "GetResult: " + newData[0] + "," + newData[1] + "," + newData[2]);
    }

    /**
     * Writes a fixed sample text to result.txt in a time-stamped folder; the final true argument
     * differs from SaveTask, which passes false.
     */
    public void logTest() {

        String prefix = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault()).format(new Date());
        ImageFileUtils.writeText(
                "S:" + 1 + "\nC:" + 3 + "\nA:"+ 4 + "\nresult: " + 5 + "\n",
                prefix + "/" + "result.txt",
                true
        );
    }

    /**
     * Runs calcGetAvg on fixed inputs with equal weights of 1 and returns the three-value state it
     * fills.
     */
    public float[] thriceResult() {
        float[] before = { 1.0f, 2.0f, 3.0f };
        float[] after = { 2.0f, 4.0f, 6.0f};
        float[] midst = { 3.0f, 6.0f, 9.0f};
        float[] wght = { 1.0f, 1.0f, 1.0f};
        float[] state = new float[3];
        state[0] = 0.0f;
        state[1] = 0.0f;
        state[2] = 0.0f;

        fftwSuport.calcGetAvg(before, after, midst, wght, 0.75f, 3, state);

        return state;
    }

    public float[] oldData() {
        return oldData;
    }

    public float[] newData() {
        return  newData;
    }

    /**
     * A loop value of -1 makes SoundPool repeat the beep until stop_voice, at volume 0.1 on both
     * channels. Without beep.ogg, soundPool is null and both calls do nothing.
     */
    public void play_voice() {
        if (soundPool != null) {
            streamId = soundPool.play(beepId, 0.1F, 0.1F, 1, -1, 1.0f);
        }
    }

    public void stop_voice() {
        if (soundPool != null) {
            soundPool.stop(streamId);
        }
    }

    public void setCallback(RefractionCallBack callback) {
        this.callback = callback;
    }

    /**
     * Polling starts 600 ms after the call and repeats every 100 ms. Calling it twice without
     * stopIoListen in between reschedules the same task, which Timer rejects.
     */
    final void startIoListen() {
        AppLog.info(TAG, "IO startListenIOState");
        if (ioTimer == null) {
            ioTimer = new Timer();
        }

        if (ioTask == null) {
            ioTask = new RefractionAIoListenTask(this);
        }

        if (ioTimer != null) {
            ioTimer.schedule(ioTask, 600, 100);
        }
    }

    /**
     * Both fields are nulled because a cancelled Timer or TimerTask cannot be scheduled again. The
     * next start then builds new ones.
     */
    final void stopIoListen() {
        AppLog.info(TAG, "IO stopListenIOState");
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

    private void startWarning() {
        if (warnTimer == null) {
            warnTimer = new Timer();
        }

        if (warnTask == null) {
            warnTask = new WarnTask(this);
        }

        if (warnTimer != null) {
            // Fires first after 100 ms, then every 1500 ms until stopWarning.
            warnTimer.schedule(warnTask, 100, 1500);
        }
    }

    private void stopWarning() {
        if (warnTimer != null) {
            warnTimer.cancel();
            warnTimer = null;
        }

        if (warnTask != null) {
            warnTask.cancel();
            warnTask = null;
        }
        AppLog.info(TAG, "stopWaring");
        setHueState(false);
    }

    /**
     * Resets the shared flags before posting MSG_STOP, so handler code reading running or voiceOn
     * sees the stopped state.
     */
    final void stopCapture() {

        counter = 0;

        voiceOn = false;

        running = false;
        stop_voice();
        setHueState(false);
        handler.sendEmptyMessage(MSG_STOP);
    }


    private void startCapture() {

        counter = 0;

        running = true;
        voiceOn = true;
        play_voice();
        setHueState(true);
        handler.sendEmptyMessage(MSG_START);
    }

    /**
     * Returns the control value when the camera is open, -2 when it is not, and -3 when reading
     * throws, so callers can tell these cases apart.
     */
    final int readIoState() {

        try {
            if (isCameraOpened()) {
                // the IO state is read back through this camera control
                return cameraHandler.getValue(0x80000001);
            }
            return -2;
        } catch (Exception ex) {
            AppLog.info(TAG, "Get IO: " + ex.getMessage());
            return -3;
        }
    }

    /**
     * Failures are only logged, so it is safe to call during shutdown even after the camera is
     * gone.
     */
    void setHueState(boolean state) {
        try {
            // hue control of the camera
            int ret = setCameraValue(0x80000004, state ? 1 : 0);

            AppLog.info(TAG, "HUE VALUE SET:" + (state ? 1 : 0) + ", GET:" + ret);
        } catch (Exception ex) {
            AppLog.info(TAG, "HUE VALUE SET Error: " + ex.getMessage());
        }
    }

    private void initSound() {
        if (ImageFileUtils.exists(ImageFileUtils.basePath + "beep.ogg")) {
            soundPool = new SoundPool(5, AudioManager.STREAM_SYSTEM, 0);
            beepId = soundPool.load(ImageFileUtils.basePath + "beep.ogg", 1);
        }
    }

    private void releaseSound() {
        if (soundPool != null) {
            soundPool.release();
        }
    }

    private boolean isCameraOpened() {
        return cameraHandler != null && cameraHandler.isOpened();
    }

    /**
     * The Handler is bound to the calling thread's looper, and the open task runs 500 ms later.
     */
    void postPermissionRequest(UsbDevice device) {
        new Handler().postDelayed(new RefractionADeviceOpenTask(this, device), 500);
    }

    private UsbDevice findUsbDevice() {
        if (usbMonitor == null) {
            return null;
        }

        // Only the first device is used. On an empty list, next throws, the exception is logged,
        // and null is returned.
        Iterator<UsbDevice> iterator =  usbMonitor.getDevices();
        UsbDevice device = null;
        try {
            device = iterator.next();
        } catch (Exception ex) {
            Log.i(TAG, ex.getMessage() + "");
        }
        return device;
    }

    void requestUsbPermission(UsbDevice device) {
        AppLog.info(TAG, "* ^-^ requestPermission #? ");

        // Used only for logging, while the product and vendor IDs are posted as an info message
        // before permission is asked. The serial can be read only once permission is held.
        String serialNumber = usbMonitor != null && usbMonitor.hasPermission(device) ? device.getSerialNumber() : null;
        int productId = device.getProductId();
        int vendorId = device.getVendorId();

        AppLog.info(TAG, "********** ^-^ :" + serialNumber);

        handler.sendMessage(
                Message.obtain(handler, MSG_INFO, "o. " + PRODUCT_ID + ", " + VENDOR_ID + ", v. " + productId + ", " + vendorId)
        );

        if (usbMonitor != null) {
            usbMonitor.requestPermission(device);
        }
    }

    /**
     * Same steps as requestUsbPermission, but it finds the device itself and posts "not found
     * device" when none is attached.
     */
    final void requestDevicePermission() {
        AppLog.info(TAG, "* ^-^ requestPermission #? ");

        UsbDevice device = findUsbDevice();
        if (device == null) {
            handler.sendMessage(Message.obtain(handler, MSG_INFO, "not found device"));
            return;
        }

        String serialNumber = usbMonitor != null && usbMonitor.hasPermission(device) ? device.getSerialNumber() : null;
        int productId = device.getProductId();
        int vendorId = device.getVendorId();

        AppLog.info(TAG, "********** ^-^ :" + serialNumber);

        handler.sendMessage(
                Message.obtain(handler, MSG_INFO, "o. " + PRODUCT_ID + ", " + VENDOR_ID + ", v. " + productId + ", " + vendorId)
        );

        if (usbMonitor != null) {
            usbMonitor.requestPermission(device);
        }
    }

    /**
     * These wrappers return 0 when there is no camera handler, so a 0 result cannot tell "no
     * camera" from a real 0 value.
     */
    private int setCameraValue(int index, int value) {
        int ret = 0;
        if (cameraHandler != null) {
            ret = cameraHandler.setValue(index, value);
        }
        return ret;
    }

    private int getCameraValue(int index) {
        int ret = 0;
        if (cameraHandler != null) {
            ret = cameraHandler.getValue(index);
        }
        return ret;
    }

    private int resetCameraValue(int index) {
        int ret = 0;
        if (cameraHandler != null) {
            ret = cameraHandler.resetValue(index);
        }
        return ret;
    }

    private boolean isFlagSupported(int flag) {
        return cameraHandler != null && cameraHandler.checkSupportFlag(flag);
    }

    /**
     * The only public toggle: it uses running to choose stop or start, and running is also cleared
     * by ResultTask when a measurement finishes.
     */
    public void onButtonClicked() {
        AppLog.info(TAG, "onButtonClicked: " + running);
        if (running) {
            stopCapture();
        } else {
            startCapture();
        }
    }

    /**
     * Hue is reset before the camera handler is released so the control write can still reach the
     * camera. classFree comes last, after all capture sources are shut down.
     */
    public void release() {
        releaseSound();
        setHueState(false);
        stopIoListen();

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
     * Like postPermissionRequest, this posts StartDelayTask 500 ms later on the calling thread's
     * looper.
     */
    private void scheduleStart() {
        new Handler().postDelayed(new StartDelayTask(this), 500);
    }
}
