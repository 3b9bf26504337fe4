/*
 * Runs a refraction measurement through a UVC USB camera and a native calculator, fftwSuport. The
 * constructor loads or asks for a stored device ID, configures fftwSuport, builds 30 CalcTask
 * slots, registers a USB monitor and creates the camera handler. startMeasure starts a timer that
 * flashes the hue control. Each CalcTask feeds its pixel buffer to fftwSuport.CalculateResult. The
 * last task of each of three rounds queues a ResultTask on a single-thread executor. The third
 * ResultTask gathers the three rounded results and posts them to uiHandler as MSG_RESULT.
 */
package com.brameto.refractiontest;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.EditText;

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

public class RefractionTriple {
    static final String TAG = "RefractionTriple";
    /**
     * A 160 x 120 preview gives 19200 pixels, which is the size of every CalcTask buffer and of
     * the imgTest image buffer.
     */
    private final static int PREVIEW_WIDTH = 160;
    private final static int PREVIEW_HEIGHT = 120;
    private static final int VENDOR_ID = 3141;
    private static final int PRODUCT_ID = 25446;
    private final static int MSG_STATUS = 0;
    private final static int MSG_START = 1;
    private final static int MSG_STOP = 2;
    private final static int MSG_TIMER = 3;
    private final static int MSG_RESULT = 4;
    private final static int MSG_ALERT = 5;
    /**
     * Covers three rounds: 20 tasks, then 5, then 5. CalcTask.run relies on these index ranges.
     */
    private final int taskCount = 30;
    int counter;
    private boolean childMode = false;
    /**
     * These three arrays hold sphere, cylinder and axis for one round each. Each is written by its
     * own ResultTask, and all three are read when the third one runs.
     */
    private float[] firstResult = new float[3];
    private float[] secondResult = new float[3];
    private float[] thirdResult = new float[3];
    private Timer pulseTimer = null;
    private TimerTask pulseTask = null;
    int lastState = 0;
    int ioCount = 0;
    private Timer ioTimer = null;
    private TimerTask ioTask = null;
    /**
     * Set by startMeasure and cleared by stopMeasure or by the third ResultTask. onButtonClicked
     * uses it to choose between start and stop.
     */
    volatile boolean measuring = false;
    boolean warning = false;
    ArrayList<CalcTask> calcTasks;
    /**
     * There is a single worker thread, so the three ResultTasks run one at a time in the order
     * they were queued.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    UVCCameraHandler cameraHandler;
    private USBMonitor usbMonitor;
    RefractionTripleCallBack callback = null;
    String deviceID;
    final Handler uiHandler = new TripleMainHandler(this);
    private Context context;
    Object surfaceTexture;

    /**
     * The context must be an Activity, because it is cast to one for the permission request and
     * for UVCCameraHandler.createHandler. Any other Context throws ClassCastException.
     */
    public RefractionTriple(Context context) {
        this.context = context;
        AppLog.log(TAG, "init Context " + context);
        requestStoragePermission();
        SharedPreferences sp = this.context.getSharedPreferences("Config", Context.MODE_PRIVATE);
        // An empty stored value means no device ID has been saved yet. The dialog below is then
        // shown so one can be entered.
        deviceID = sp.getString("P25446V3141", "");
        if (deviceID.trim().length() <= 0) {
            final EditText deviceEditText = new EditText(this.context);
            AlertDialog.Builder alert = new AlertDialog.Builder(this.context);

            alert.setTitle("设备编号");
            alert.setView(deviceEditText);
            // The dialog can't be cancelled, so the user must press one of the two buttons to
            // close it.
            alert.setCancelable(false);
            alert.setPositiveButton("确定", new PositiveClickListener(this, deviceEditText, sp));
            alert.setNegativeButton("取消", new NegativeClickListener(this));
            alert.show();
        }
        surfaceTexture = new SurfaceTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        AppLog.log(TAG, "init surface " + surfaceTexture);
        calcTasks = new ArrayList<>();
        for (int i = 0; i < taskCount; i++) {
            calcTasks.add(new CalcTask(i));
        }
        // Each fftFloat call stores a value in the slot given by its third argument, which
        // setParam calls "which". All five are set before Init(20) is called.
        fftwSuport.fftFloat(0.0075f, 0, 0);
        fftwSuport.fftFloat(0, 2000, 1);
        fftwSuport.fftFloat(0, 0, 2);
        fftwSuport.fftFloat(1.3384f, 0, 3);
        fftwSuport.fftFloat(2.8842f, 0, 4);
        // The argument 20 matches the size of the first round, tasks 0 to 19.
        fftwSuport.Init(20);
        AppLog.log(TAG, "init param 20");
        final TripleUsbListener usbListener = new TripleUsbListener(this);
        usbMonitor = new USBMonitor(context, usbListener);
        usbMonitor.register();

        final TripleFrameHandler frameListener = new TripleFrameHandler(this);
        // The frame listener is handed to the camera handler here. Preview frames therefore only
        // arrive once a USB device has been opened through usbMonitor.
        cameraHandler = UVCCameraHandler.createHandler((Activity) this.context, PREVIEW_WIDTH, PREVIEW_HEIGHT, frameListener);
    }

    /**
     * One reusable slot in a round. Its pixels array is filled from outside before run, and index
     * picks both the round and the position passed to CalculateResult.
     */
    class CalcTask implements Runnable {
        int[] pixels = new int[PREVIEW_WIDTH * PREVIEW_HEIGHT];
        private int index;

        CalcTask(int index) {
            this.index = index;
        }

        @Override
        public void run() {
            // indexes 0-19, 20-24 and 25-29 form three calculation rounds
            if (index <= 19) {
                // For example, index 22 falls in the second round and is passed to CalculateResult
                // as position 2.
                fftwSuport.CalculateResult(pixels, index);
                AppLog.log(TAG, "----------TaskCalc end " + index);
            } else if (index <= 24) {
                fftwSuport.CalculateResult(pixels, index - 20);
                AppLog.log(TAG, "----------TaskCalc end " + (index - 20));
            } else if (index <= 29) {
                fftwSuport.CalculateResult(pixels, index - 25);
                AppLog.log(TAG, "----------TaskCalc end " + (index - 25));
            }
            // Only the last index of each round queues a ResultTask. Earlier tasks just add their
            // frame to the native calculation.
            switch (index) {
                case 19: {
                    executor.execute(new ResultTask(1));
                    break;
                }
                case 24: {
                    executor.execute(new ResultTask(2));
                    break;
                }
                case 29: {
                    executor.execute(new ResultTask(3));
                    break;
                }
            }
        }
    }

    /**
     * The three helpers below return 0 when no camera handler exists. A real result of 0 can't be
     * told apart from "no camera".
     */
    private int setCameraValue(final int request, final int value) {
        if (cameraHandler != null) {
            return cameraHandler.setValue(request, value);
        }
        return 0;
    }

    private boolean isCameraOpened() {
        return cameraHandler != null && cameraHandler.isOpened();
    }

    private int getValue(final int request) {
        if (cameraHandler != null) {
            return cameraHandler.getValue(request);
        }
        return 0;
    }

    private int resetCameraValue(final int request) {
        if (cameraHandler != null) {
            return cameraHandler.resetValue(request);
        }
        return 0;
    }

    /**
     * Exceptions are caught and logged, so a pulse timer calling this after the camera has gone
     * keeps running. The value logged after GET is whatever setValue returned, or 0 without a
     * handler.
     */
    void setHueValue(final boolean open) {
        try {
            int hueState = 0;
            if (cameraHandler != null) {
                // -2147483644 is the request id of the hue control
                hueState = cameraHandler.setValue(-2147483644, open ? 1 : 0);
            }
            AppLog.log(TAG, "HUE VALUE SET:" + (open ? 1 : 0) + ", GET:" + hueState);
        } catch (Exception e) {
            AppLog.log(TAG, "HUE VALUE SET Error: " + e.getMessage());
        }
    }

    private boolean isSupported(final int flag) {
        return cameraHandler != null && cameraHandler.checkSupportFlag(flag);
    }

    /**
     * The request is posted 500 ms later on a Handler tied to the calling thread's Looper. That
     * thread must therefore have a Looper.
     */
    void requestPermissionDelayed(final UsbDevice device) {
        new Handler().postDelayed(new PermissionRequestTask(this, device), 500);
    }

    /**
     * Only the first device from the monitor is used. If the iterator is empty, next() throws, the
     * exception is logged and a "not found device" status is posted. The IDs are logged but not
     * compared with PRODUCT_ID and VENDOR_ID.
     */
    private void findAndRequestDevice() {
        AppLog.log(TAG, "* ^-^ requestPermission #? ");
        if (usbMonitor == null) return;
        //请求USB控制权 获取权限 尝试连接
        UsbDevice device = null;
        Iterator<UsbDevice> iterator = usbMonitor.getDevices();
        try {
            device = iterator.next();
        } catch (Exception e) {
            Log.i(TAG, "" + e.getMessage());
        }

        if (device == null) {
            uiHandler.sendMessage(Message.obtain(uiHandler, MSG_STATUS, "not found device"));
            return;
        } else {
            int devicePid = device.getProductId();
            int deviceVendor = device.getVendorId();
            AppLog.log(TAG, "********** ^-^ o. " + PRODUCT_ID + ", " + VENDOR_ID + ", v. " + devicePid + ", " + deviceVendor);
        }

        uiHandler.sendMessage(Message.obtain(uiHandler, MSG_STATUS, "request Permission"));
        if (usbMonitor != null) {
            usbMonitor.requestPermission(device);
        }
    }

    void requestPermission(final UsbDevice device) {//请求USB控制权 获取权限 尝试连接
        AppLog.log(TAG, "* ^-^ requestPermission #? " + device);
        String deviceName = device.getProductName();
        AppLog.log(TAG, "requestPermission: " + deviceName);
        final String serialNumber = usbMonitor != null && usbMonitor.hasPermission(device) ? device.getSerialNumber() : null;
        int devicePid = device.getProductId();
        int deviceVendor = device.getVendorId();
        AppLog.log(TAG, "********** ^-^ o. " + PRODUCT_ID + ", " + VENDOR_ID + ", v. " + devicePid + ", " + deviceVendor + ":" + serialNumber);
        uiHandler.sendMessage(Message.obtain(uiHandler, MSG_STATUS, "request Permission"));
        if (usbMonitor != null) {
            usbMonitor.requestPermission(device);
        }
    }

    private void requestStoragePermission() {
        // The runtime permission is only requested on API 23 and later. Earlier versions grant it
        // at install time.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            int hasWriteStoragePermission = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity)context,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }
        }

    }

    final void onButtonClicked() {
        AppLog.log(TAG, "onButtonClicked: " + measuring);
        if (measuring) {
            stopMeasure();
        } else {
            startMeasure();
        }
    }

    /**
     * Returns the camera's IO value. It returns -2 when no camera is open and -3 when reading the
     * value throws.
     */
    final int getIoState() {
        int state;
        try {
            // -2147483647 is the request id of the IO state control
            state = isCameraOpened() ? cameraHandler.getValue(-2147483647) : -2;
        } catch (Exception e) {
            AppLog.log(TAG, "Get IO: " + e.getMessage());
            state = -3;
        }
        return state;
    }

    /**
     * The timer first runs after 600 ms and then every 100 ms. A TimerTask can only be scheduled
     * once, so stopIoListen must run between two calls to this method; it clears both fields,
     * forcing fresh objects on the next start.
     */
    final void startIoListen() {
        AppLog.log(TAG, "== start Listen IO State");
        if (ioTimer == null) {
            ioTimer = new Timer();
        }
        if (ioTask == null) {
            ioTask = new TripleIoListenTask(this);
        }
        if (ioTimer != null) {
            ioTimer.schedule(ioTask, 600, 100);
        }
    }

    final void stopIoListen() {
        AppLog.log(TAG, "== stop Listen IO State");
        // ioCount is reset along with the timer, so the next listen session starts from state
        // 0.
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

    final void stopWarning() {
        if (pulseTimer != null) {
            pulseTimer.cancel();
            pulseTimer = null;
        }
        if (pulseTask != null) {
            pulseTask.cancel();
            pulseTask = null;
        }
        AppLog.log(TAG, "stopWaring");
        // The hue is switched off last, so the light is not left on if the timer is cancelled
        // during one of TriplePulseTask's 100 ms flashes.
        setHueValue(false);
    }

    private void startPulse() {
        // a pulse may still run when a result of an earlier capture has cleared measuring
        stopWarning();
        if (pulseTimer == null) {
            pulseTimer = new Timer();
        }
        if (pulseTask == null) {
            pulseTask = new TriplePulseTask(this);
        }
        if (pulseTimer != null) {
            // The first flash comes after 100 ms and then one every 1500 ms until stopWarning.
            // Both fields are cleared there, for the same single-schedule reason as the IO timer.
            pulseTimer.schedule(pulseTask, 100, 1500);
        }
    }

    private void startMeasure() {
        measuring = true;
        // counter restarts at 0 on each start and stop.
        counter = 0;
        warning = true;
        startPulse();
        uiHandler.sendEmptyMessage(MSG_START);
    }

    final void stopMeasure() {
        counter = 0;
        warning = false;
        measuring = false;
        stopWarning();
        uiHandler.sendEmptyMessage(MSG_STOP);
    }

    /**
     * The timers are stopped before the camera handler is released, so neither task reaches a
     * released handler. Every field is set to null after it is closed, so calling this twice does
     * nothing more.
     */
    public void release() {
        stopWarning();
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
    }

    /**
     * Reads the native result for round 1, 2 or 3 and rounds it. Round 3 also publishes all three
     * rounds.
     */
    private class ResultTask implements Runnable {
        private int taskId;

        ResultTask(int id) {
            this.taskId = id;
        }

        @Override
        public void run() {
            if (taskId == 1) {
                // The result array must hold at least five values, because indexes 0 to 4 are
                // logged. childMode is passed through and chooses the calculation mode.
                float[] ret = fftwSuport.GetResult(childMode);
                AppLog.log(TAG, "GetResult 1 S:" + ret[0] + ", C:" + ret[1] + ", A:" + ret[2] + ", DM1:" + ret[3] + ", DM2:" + ret[4]);
                //四舍五入
                firstResult[0] = RefractionMath.roundToStep(ret[0], 0.25f);
                firstResult[1] = RefractionMath.roundToStep(ret[1], 0.25f);
                // The axis is stored unrounded. toResult later truncates it to a whole degree.
                firstResult[2] = ret[2];
            } else if (taskId == 2) {
                float[] ret = fftwSuport.GetResult(childMode);
                AppLog.log(TAG, "GetResult 2 S:" + ret[0] + ", C:" + ret[1] + ", A:" + ret[2] + ", DM1:" + ret[3] + ", DM2:" + ret[4]);
                //四舍五入
                secondResult[0] = RefractionMath.roundToStep(ret[0], 0.25f);
                secondResult[1] = RefractionMath.roundToStep(ret[1], 0.25f);
                secondResult[2] = ret[2];
            } else if (taskId == 3) {
                float[] ret = fftwSuport.GetResult(childMode);
                AppLog.log(TAG, "GetResult 3 S:" + ret[0] + ", C:" + ret[1] + ", A:" + ret[2] + ", DM1:" + ret[3] + ", DM2:" + ret[4]);
                //四舍五入
                thirdResult[0] = RefractionMath.roundToStep(ret[0], 0.25f);
                thirdResult[1] = RefractionMath.roundToStep(ret[1], 0.25f);
                thirdResult[2] = ret[2];
                // The results are sent in round order 1, 2, 3. This relies on the executor having
                // already run ResultTask 1 and 2.
                ArrayList<Result> results = new ArrayList<>(3);
                results.add(RefractionMath.toResult(firstResult));
                results.add(RefractionMath.toResult(secondResult));
                results.add(RefractionMath.toResult(thirdResult));
                uiHandler.sendMessage(Message.obtain(uiHandler, MSG_RESULT, results));
                // measuring is cleared only after the message is queued. The next button press
                // then starts a new measurement instead of stopping this one.
                measuring = false;
            }
        }
    }

    public void setCallback(RefractionTripleCallBack callback) {
        this.callback = callback;
    }

    /**
     * Runs the calculator on 21 stored bitmaps named -10 to +10 under the external storage
     * directory. For example, i = 3 reads "+3.bmp", i = 0 reads "0.bmp" and i = -2 reads "-2.bmp".
     * Init(1) sets up a round of one frame per image.
     */
    public void imgTest() {
        fftwSuport.Init(1);
        for (int i = -10; i <= 10; i++) {
            String bmpSuffix = (i > 0) ? ("+" + i + ".bmp") : (i + ".bmp");
            String filePath = Environment.getExternalStorageDirectory().getPath() + "/xxx-680/" + bmpSuffix;
            Log.i(TAG, "IMG_Test filePath: " + filePath);
            int[] img = new int[PREVIEW_WIDTH * PREVIEW_HEIGHT];
            ImageFileUtils.readBitmap(filePath, img);
            for (int j = 0; j < 1; j++) {
                fftwSuport.CalculateResult(img, j);
            }
            float[] ret = fftwSuport.GetResult(childMode);
            Log.i(TAG, "GetResult: " + ret[0] + "," + ret[1] + "," + ret[2] + "," + ret[3]);
            int[] values = new int[3];
            // This rounds in hundredths to a multiple of 25, half away from zero. For example,
            // -1.13 gives (-113 - 12.5) / 25 = -5.02, which truncates to -5 and gives -125,
            // printed as -1.25.
            if (ret[0] < 0) {
                values[0] = (int) ((ret[0] * 100.0f - 12.5) / 25.0) * 25;
            } else {
                values[0] = (int) ((ret[0] * 100.0f + 12.5) / 25.0) * 25;
            }

            if (ret[1] < 0) {
                values[1] = (int) ((ret[1] * 100.0f - 12.5) / 25.0) * 25;
            } else {
                values[1] = (int) ((ret[1] * 100.0f + 12.5) / 25.0) * 25;
            }

            values[2] = (int) ret[2];

            // An axis of -1 marks a zero cylinder, where the axis has no meaning.
            if (values[1] == 0) {
                values[2] = -1;
            }

            Log.i(TAG, "[ S: " + (values[0] / 100.0) + ", C: " + (values[1] / 100.0) + ", A: " + (values[2]) + " ]");
            // The text file records the unrounded values. The rounded ones only appear in the log.
            String retStr = bmpSuffix + "[ S: " + (ret[0]) + ", C: " + (ret[1]) + ", A: " + (ret[2]) + " ]";
            String retName = i > 0 ? ("+" + i + ".txt") : (i + ".txt");
            ImageFileUtils.writeText(retStr, retName, false);
        }
    }

    /**
     * Takes effect at the next GetResult call.
     */
    public void childMode(boolean value) {
        Log.d(TAG, "setChildMode " + value);
        childMode = value;
    }

    public void setParam(float param, int id, int which) {
        fftwSuport.fftFloat(param, id, which);
    }

    /**
     * The value is saved under the same preferences key the constructor reads. apply() writes
     * asynchronously, but later reads in this process already see the new value.
     */
    public void setDeviceID(String value) {
        deviceID = value;
        SharedPreferences sp = context.getSharedPreferences("Config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("P25446V3141", deviceID);
        editor.apply();
    }

    public String getDeviceID() {
        return deviceID;
    }

}
