/*
 * Runs each refraction engine under Robolectric against StandInCamera, whose frames, device button
 * and attach state are static and are reset in tearDown. Each test builds its engine on a resumed
 * plain Activity and hands it a Recorder. It keeps the engine's release in a Runnable so tearDown
 * can free it even after a failed assertion. Callback events are recorded as strings and polled by
 * await, which both idles the main looper and sleeps in real time, since events may come through
 * main-thread posts or from other threads. A separate test checks the RefractionMath helpers
 * directly.
 */
package com.brameto.refractiontest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.serenegiant.usb.StandInCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import start.AppRun;

/** Each engine from its public entry, through the stand-in camera, to what its callback gets. */
@RunWith(RobolectricTestRunner.class)
public class RefractionTest {
    private final Recorder callback = new Recorder();
    private Activity activity;
    /**
     * Each test sets this to its engine's release; it stays null in the math test, where tearDown
     * only resets the camera.
     */
    private Runnable release;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (release != null) {
            release.run();
        }
        // The engine is released before the camera state is cleared. Letting the button go and
        // detaching keeps the next test from starting with them held over.
        StandInCamera.releaseButton();
        StandInCamera.detach();
        StandInCamera.setFrameSource(null);
    }

    @Test
    public void refractionMeasuresOnTheDeviceButtonAndOtherFramesGiveAnotherResult() {
        Refraction refraction = new Refraction(activity);
        release = refraction::release;
        refraction.setCallback(callback);
        refraction.setDeviceID("D-7");
        // These frames give +1.25D, -0.75D, 0° in Refraction, RefractionTriple, RefractionMeter
        // and RefractionB, while RefractionA reports +1.0D and -0.5D.
        StandInCamera.setFrameSource(AppRun.frames(150, 170));
        StandInCamera.attach();
        click(1, "start");
        await(1, "result");
        // Refraction's first event is the permission request status, before any start.
        assertEvents("status request Permission", "start", "complete", "result");
        assertResult("+1.25D", "-0.75D", "0°", callback.results.get(0));
        assertEquals("+0.75D", refraction.getSe());
        assertEquals("1.0", refraction.getCe());
        assertEquals("167.0", refraction.getDm1());
        assertEquals("24.0", refraction.getDm2());
        // The device ID set before measuring is found in the Config preferences after the result.
        assertEquals("D-7", activity.getSharedPreferences("Config", 0).getString("P25446V3141", null));

        // the finished measurement counts as stopped: the next press starts a new one
        StandInCamera.setFrameSource(AppRun.frames(100, 100));
        click(2, "start");
        await(2, "result");
        // The second measurement is judged on the new frames, so it differs from the first.
        assertResult("-1.0D", "0.00D", "-", callback.results.get(1));

        // Unplugging after a result reaches the callback as an error event.
        StandInCamera.detach();
        await(1, "error USB DEVICE DETACHED");
    }

    @Test
    public void aPressRightAfterAResultStartsAgain() {
        Refraction refraction = new Refraction(activity);
        release = refraction::release;
        refraction.setCallback(callback);
        // Called directly, with no camera attached, so no frame can end the first run; only the
        // two start events are checked.
        refraction.toggleSampling();
        // a result is published (running cleared) before a frame has stopped the hue pulse
        refraction.running = false;
        refraction.toggleSampling();
        await(2, "start");
    }

    @Test
    public void darkFramesAreRejectedAndTheNextPressStops() {
        Refraction refraction = new Refraction(activity);
        release = refraction::release;
        refraction.setCallback(callback);
        // All-zero frames never yield a result, so the second press is the one that cancels.
        StandInCamera.setFrameSource(AppRun.frames(0, 0));
        StandInCamera.attach();
        click(1, "start");
        click(1, "cancel");
        // a frame that arrives as the stop lands may still report the capture over (3)
        callback.events.remove("complete");
        assertEvents("status request Permission", "start", "cancel");
    }

    @Test
    public void tripleAsksForTheDeviceNumberAndGivesThreeResults() {
        RefractionTriple triple = new RefractionTriple(activity);
        release = triple::release;
        triple.setCallback(callback);
        // The constructor itself shows the device-number dialog. The entered text is trimmed, then
        // kept as the device ID and stored under the same preference key that Refraction uses.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(" 0042 ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0042", triple.getDeviceID());
        assertEquals("0042", activity.getSharedPreferences("Config", 0).getString("P25446V3141", null));

        StandInCamera.setFrameSource(AppRun.frames(150, 170));
        StandInCamera.attach();
        click(1, "start");
        // One result event carries the whole list, which Recorder.result(List) spreads into three
        // entries.
        await(1, "result");
        assertEquals(3, callback.results.size());
        for (Result result : callback.results) {
            assertResult("+1.25D", "-0.75D", "0°", result);
        }
    }

    @Test
    public void meterDetectsOnItsWorkerThread() {
        RefractionMeter meter = new RefractionMeter(activity);
        release = meter::release;
        meter.setCallback(callback);
        StandInCamera.setFrameSource(AppRun.frames(150, 170));
        StandInCamera.attach();
        click(1, "start");
        await(1, "result");
        // Unlike Refraction, no status event comes before start.
        assertEvents("start", "complete", "result");
        assertResult("+1.25D", "-0.75D", "0°", callback.results.get(0));
    }

    @Test
    public void refractionAAveragesItsFramesAndNamesAMissingIniFile() throws IOException {
        // The engine needs these files. With them present, it reports a status naming its values,
        // which is awaited before the press.
        writeIniFiles();
        RefractionA refraction = new RefractionA(activity);
        release = refraction::release;
        refraction.setCallback(callback);
        StandInCamera.setFrameSource(AppRun.frames(150, 170));
        StandInCamera.attach();
        await(1, "status o. 25446, 3141, v. 25446, 3141");
        // The measurement is started through onButtonClicked rather than the device button, so the
        // click helper is not used.
        refraction.onButtonClicked();
        await(1, "result");
        assertEvents("status o. 25446, 3141, v. 25446, 3141", "start", "complete", "result");
        assertResult("+1.0D", "-0.5D", "0°", callback.results.get(0));

        // The deletions add up: the second construction runs with both lenscoor.ini and param.ini
        // gone and must report param.ini exactly once. RefractionB's two files below work the same
        // way.
        assertIniError("lenscoor.ini", () -> new RefractionA(activity).setCallback(callback));
        assertIniError("param.ini", () -> new RefractionA(activity).setCallback(callback));
    }

    @Test
    public void refractionBAveragesItsFramesAndNamesAMissingIniFile() throws IOException {
        writeIniFiles();
        RefractionB refraction = new RefractionB(activity);
        release = refraction::release;
        refraction.setCallback(callback);
        StandInCamera.setFrameSource(AppRun.frames(150, 170));
        StandInCamera.attach();
        await(1, "status o. 25446, 3141, v. 25446, 3141");
        refraction.onButtonClicked();
        await(1, "result");
        assertEvents("status o. 25446, 3141, v. 25446, 3141", "start", "complete", "result");
        assertResult("+1.25D", "-0.75D", "0°", callback.results.get(0));

        assertIniError("lensarray.ini", () -> new RefractionB(activity).setCallback(callback));
        assertIniError("conf.ini", () -> new RefractionB(activity).setCallback(callback));
    }

    @Test
    public void mathRoundsConvertsAndFormats() {
        // roundToStep goes to the nearest multiple of the step and mirrors on sign: 1.13 / 0.25 =
        // 4.52, nearest 5, so 1.25, and -1.13 gives -1.25.
        assertEquals(1.25f, RefractionMath.roundToStep(1.13f, 0.25f), 0);
        assertEquals(-1.25f, RefractionMath.roundToStep(-1.13f, 0.25f), 0);
        assertEquals(1.25f, RefractionMath.roundCombined(1.0f, 0.25f, 0.25f), 0);
        float[] sc = new float[3];
        // The axis 87.9 passes through toSphereCylinder unchanged, and toResult prints only its
        // whole degrees, 87°.
        RefractionMath.toSphereCylinder(sc, new float[]{1.1f, 0.6f, 87.9f});
        assertArrayEquals(new float[]{1.0f, 0.75f, 87.9f}, sc, 0);
        assertResult("+1.0D", "+0.75D", "87°", RefractionMath.toResult(sc));
        // A zero cylinder prints as 0.00D with a dash for the axis, whatever axis value is given.
        assertResult("-0.5D", "0.00D", "-", RefractionMath.toResult(new float[]{-0.5f, 0f, 30f}));

        int[] argb = new int[4];
        // NV21 for 2x2 holds four Y bytes and then one chroma pair. With neutral chroma 128, the
        // video-range Y values 235 and 16 map to 0xFE per channel and to black.
        RefractionMath.nv21ToArgb(argb, new byte[]{(byte) 235, (byte) 235, 16, 16, (byte) 128, (byte) 128}, 2, 2);
        assertArrayEquals(new int[]{0xFFFEFEFE, 0xFFFEFEFE, 0xFF000000, 0xFF000000}, argb);
        // one U,V pair for each 2x2 block: the second block keeps its own grey pair
        byte[] yuv = new byte[12];
        Arrays.fill(yuv, (byte) 128);
        // Bytes 8 to 11 are the two chroma pairs, and byte 9 belongs to the first. Pixels 2 and 7
        // sit in the second block and keep 0xFF808080 from Y 128.
        yuv[9] = (byte) 240;
        int[] blocks = RefractionMath.yuvToArgbInterleaved(yuv, 4, 2);
        assertNotEquals(0xFF808080, blocks[0]);
        assertEquals(0xFF808080, blocks[2]);
        assertEquals(0xFF808080, blocks[7]);

        // Hex is lower case with two digits a byte, and both hexToBytes and parseHexBytes read it
        // back.
        assertEquals("ff0a", RefractionMath.bytesToHex(new byte[]{-1, 10}));
        assertArrayEquals(new byte[]{-1, 10}, RefractionMath.hexToBytes("ff0a"));
        assertArrayEquals(new byte[]{-1, 10}, RefractionMath.parseHexBytes("ff0a"));
        // md5 returns the 32-digit lower-case hex digest.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", RefractionMath.md5("abc"));
        assertEquals("", RefractionMath.md5(""));
    }

    /** Presses the device button until the engine reports event, then lets the IO poll see it up. */
    private void click(int count, String event) {
        StandInCamera.pressButton();
        await(count, event);
        StandInCamera.releaseButton();
        sleep(400);
    }

    private void await(int count, String event) {
        // This allows up to 500 rounds of 20 ms on the looper clock plus 20 ms of real time, about
        // ten seconds. The final check needs the exact count, so surplus events fail too, with the
        // event list as the message.
        for (int i = 0; i < 500 && Collections.frequency(callback.events, event) < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep(20);
        }
        assertEquals(callback.events.toString(), count, Collections.frequency(callback.events, event));
    }

    /**
     * Waits for the expected events and compares them in any order: complete (3) may come after
     * result (4), as the engines post it after queueing the last frame.
     */
    private void assertEvents(String... expected) {
        for (String event : expected) {
            // Each expected event is waited for as many times as it is listed, so a duplicate in
            // expected waits for two.
            await(Collections.frequency(Arrays.asList(expected), event), event);
        }
        List<String> got = new ArrayList<>(callback.events);
        List<String> want = new ArrayList<>(Arrays.asList(expected));
        // Sorting drops the order but keeps the counts, so any extra or missing event still fails.
        Collections.sort(got);
        Collections.sort(want);
        assertEquals(want, got);
    }

    private void assertIniError(String name, Runnable construct) {
        // The delete must succeed, which also shows that the file was present before this check.
        assertTrue(new File(ImageFileUtils.basePath + name).delete());
        construct.run();
        await(1, "status " + name + " error");
    }

    private static void writeIniFiles() throws IOException {
        // param.ini: six values, 5 frames, no saving; conf.ini: six values; a 2x2 lens grid
        write("param.ini", "1\n1\n1\n1\n1\n1\n5\n0\n");
        write("conf.ini", "1\n1\n1\n1\n1\n1\n");
        write("lensarray.ini", "2\n2\n");
        write("lenscoor.ini", "10\n10\n20\n10\n10\n20\n20\n20\n");
    }

    private static void write(String name, String text) throws IOException {
        new File(ImageFileUtils.basePath).mkdirs();
        try (FileWriter writer = new FileWriter(ImageFileUtils.basePath + name)) {
            writer.write(text);
        }
    }

    private static void assertResult(String degree, String astigmia, String theta, Result result) {
        // Compared as one list so that a failure shows all three fields.
        assertEquals(Arrays.asList(degree, astigmia, theta), Arrays.asList(result.degree, result.astigmia, result.theta));
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of silently cutting a wait short.
            throw new AssertionError(e);
        }
    }

    private static class Recorder implements RefractionCallBack, RefractionTripleCallBack {
        /**
         * Synchronized because callbacks may add events from worker threads while await counts
         * them on the test thread.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());
        final List<Result> results = new ArrayList<>();

        @Override
        public void initStatus(String msg) {
            events.add("status " + msg);
        }

        @Override
        public void start() {
            events.add("start");
        }

        @Override
        public void cancel() {
            events.add("cancel");
        }

        @Override
        public void complete() {
            events.add("complete");
        }

        @Override
        public void result(Result result) {
            results.add(result);
            events.add("result");
        }

        @Override
        public void result(List<Result> list) {
            results.addAll(list);
            events.add("result");
        }

        @Override
        public void error(String msg) {
            events.add("error " + msg);
        }
    }
}
