/*
 * Drives the vision-chart remote screens against a ChartDisplay listening on port 8080, to which
 * SocketManager connects. ChartDisplay records each frame it receives and can push row and result
 * frames back. The singleton SocketManager outlives each activity, so it is released after every
 * test along with the display. Socket callbacks reach the UI through the main looper, so the
 * helpers alternate real waits with looper idling, and the RecyclerViews are laid out by hand so
 * their rows can be found and clicked. Frames are a command byte followed by four-byte integers;
 * the first two after connecting carry the pad width and the config.
 */
package com.brateria.visualchartcontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import standin.ChartDisplay;

/** The remote screen against the stand-in chart display on 127.0.0.1:8080, over real sockets. */
@RunWith(RobolectricTestRunner.class)
public class VisualChartControlTest {
    private ChartDisplay display;
    private ActivityController<VisualChartControlMainActivity> controller;
    private VisualChartControlMainActivity main;

    @Before
    public void startDisplay() throws Exception {
        // the click throttle is static and Robolectric's clock starts again in every test
        java.lang.reflect.Field last = ButtonUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        // Created before any activity opens, so the socket can connect at once.
        display = new ChartDisplay(8080);
    }

    @After
    public void stop() throws Exception {
        // The singleton's connection is ended before the server side closes.
        SocketManager.getInstance().release();
        display.close();
    }

    private void open(String ip) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VisualChartControlMainActivity.class);
        // Without an address, the screen waits for one typed into et_ip.
        if (ip != null) {
            intent.putExtra(VisualChartControlMainActivity.IPADDRESS, ip);
        }
        controller = Robolectric.buildActivity(VisualChartControlMainActivity.class, intent).setup();
        main = controller.get();
    }

    /** Waits for the display to hold count frames, then runs what the socket thread posted. */
    private List<byte[]> frames(int count) throws InterruptedException {
        // display.await blocks until count frames are held or its 5000 limit runs out. The looper
        // is then idled up to 50 times while work is still queued.
        List<byte[]> got = display.await(count, 5000);
        for (int i = 0; i < 50 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return got;
    }

    private void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // This allows up to 100 rounds of 50 ms of real time. It does not fail when done stays
        // false, so the caller's assertion afterwards reports the miss.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            layout(main.findViewById(R.id.rv_chart));
        }
    }

    private static RecyclerView layout(RecyclerView list) {
        // A fixed 1000 by 1000 layout lets the list bind the rows that tests look up with
        // findViewHolderForAdapterPosition.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list;
    }

    private void click(Activity activity, int id) {
        // Advancing the looper clock a second before each click spaces consecutive clicks apart
        // for the ButtonUtils throttle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextView text(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static byte[] frame(int command, int value) {
        // The config frame is 17 bytes, one command byte plus four values, which shows that
        // intToByteArray gives four bytes per value.
        return Utils.addBytes(new byte[]{(byte) command}, Utils.intToByteArray(value));
    }

    private void connect() throws InterruptedException {
        open("127.0.0.1");
        // Waits for the two frames sent on connect, pad width and config, before the test goes on.
        frames(2);
    }

    @Test
    public void openWithAddressConnectsAndSendsPadWidthThenConfig() throws Exception {
        connect();
        List<byte[]> got = display.received();
        // Pad width is command 7 with value 213; the config that follows is command 4 with four
        // values.
        assertArrayEquals(frame(7, 213), got.get(0));
        assertEquals(17, got.get(1).length);
        assertEquals(4, got.get(1)[0]);
        assertEquals(R.mipmap.ok, shadowOf(((android.widget.ImageView) main.findViewById(R.id.iv_state)).getDrawable()).getCreatedFromResId());
        // Once an address came in through the intent, the address field is locked.
        assertEquals(false, main.findViewById(R.id.et_ip).isFocusable());
    }

    @Test
    public void initAgainOrAfterReleaseGivesEachFrameOnceToTheCurrentCallback() throws Exception {
        List<String> events = new CopyOnWriteArrayList<>();
        // The same callback and address are given to init twice, yet the expected list shows one
        // connect event and row 3 only once.
        SocketManager.getInstance().setCallBack(recorder("first", events));
        SocketManager.getInstance().init("127.0.0.1");
        SocketManager.getInstance().init("127.0.0.1");
        sendRow(3, "first", events);
        // After release, a new callback and a new init get the next row, and the old callback
        // receives nothing more.
        SocketManager.getInstance().release();
        SocketManager.getInstance().setCallBack(recorder("second", events));
        SocketManager.getInstance().init("127.0.0.1");
        sendRow(4, "second", events);
        assertEquals(Arrays.asList("first connected", "first row 3", "second connected", "second row 4"), events);
    }

    private static SocketActionToUICallBack recorder(String name, List<String> events) {
        return new SocketActionToUICallBack() {
            @Override
            public void onSocketConnectionSuccess(ConnectionInfo info, String action) {
                events.add(name + " connected");
            }

            @Override
            public void onSocketReadResponse(ConnectionInfo info, String action, OriginalData data) {
                // Byte 4 of the body holds the row number that the display sent.
                events.add(name + " row " + data.getBodyBytes()[4]);
            }
        };
    }

    /** Once the callback named name is connected, the display sends a row and it is let arrive. */
    private void sendRow(int row, String name, List<String> events) throws InterruptedException {
        // Waits up to five seconds for the connect event, then a further 300 ms before sending.
        for (int i = 0; i < 100 && !events.contains(name + " connected"); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        // Sending is retried every 100 ms on IOException, and the 21st failure ends the test.
        for (int i = 0; ; i++) {
            try {
                display.sendRow(row);
                break;
            } catch (java.io.IOException e) {
                if (i == 20) {
                    throw new AssertionError(e);
                }
                Thread.sleep(100);
            }
        }
        // Gives the row time to reach the callback before the next step.
        Thread.sleep(300);
    }

    @Test
    public void openWithInvalidAddressShowsToastAndCloses() {
        // 300 is out of range for an address part, so the intent address is refused and the screen
        // closes.
        open("300.1.1.1");
        assertEquals("请输入正确的IP", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void typedAddressConnectsOnConnectButton() throws Exception {
        open(null);
        ((EditText) main.findViewById(R.id.et_ip)).setText("1.2.3");
        // An address of three parts is refused the same way as an out-of-range part.
        click(main, R.id.btn_confirm);
        assertEquals("请输入正确的IP", ShadowToast.getTextOfLatestToast());
        ((EditText) main.findViewById(R.id.et_ip)).setText("127.0.0.1");
        click(main, R.id.btn_confirm);
        List<byte[]> got = frames(2);
        assertArrayEquals(frame(7, 213), got.get(0));
        // The state icon only changes once the connection callback has run on the looper, so the
        // test waits for it.
        idleUntil(() -> shadowOf(((android.widget.ImageView) main.findViewById(R.id.iv_state)).getDrawable()).getCreatedFromResId() == R.mipmap.ok);
        assertEquals(R.mipmap.ok, shadowOf(((android.widget.ImageView) main.findViewById(R.id.iv_state)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void directionButtonsAndRowTapSendTheirFrames() throws Exception {
        connect();
        click(main, R.id.tv_up);
        click(main, R.id.tv_right);
        click(main, R.id.tv_down);
        click(main, R.id.tv_left);
        click(main, R.id.tv_invisibility);
        RecyclerView chart = layout(main.findViewById(R.id.rv_chart));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        chart.findViewHolderForAdapterPosition(6).itemView.performClick();
        List<byte[]> got = frames(8);
        // After the two connect frames, the five keys send command 0 with values 0 to 4 in click
        // order: up, right, down, left, invisibility. The row tap then sends command 1 with its
        // position, 6.
        assertArrayEquals(frame(0, 0), got.get(2));
        assertArrayEquals(frame(0, 1), got.get(3));
        assertArrayEquals(frame(0, 2), got.get(4));
        assertArrayEquals(frame(0, 3), got.get(5));
        assertArrayEquals(frame(0, 4), got.get(6));
        assertArrayEquals(frame(1, 6), got.get(7));
    }

    @Test
    public void displayMovesRowAndGivesResult() throws Exception {
        connect();
        RecyclerView chart = layout(main.findViewById(R.id.rv_chart));
        // A row frame from the display turns that row's label green. A result frame for row 9 then
        // fills the right eye with 4.9 and moves the in-test marker on to the left eye.
        display.sendRow(9);
        java.util.function.IntSupplier row9 = () -> shadowOf(chart.findViewHolderForAdapterPosition(9).itemView
                .findViewById(R.id.tv_name).getBackground()).getCreatedFromResId();
        idleUntil(() -> row9.getAsInt() == R.drawable.shape_reading_btn_green_radius20);
        assertEquals(R.drawable.shape_reading_btn_green_radius20, row9.getAsInt());
        display.sendResult(9);
        idleUntil(() -> text(main, R.id.tv_eye_right).getText().equals("4.9"));
        assertEquals("4.9", text(main, R.id.tv_eye_right).getText().toString());
        assertEquals("测试中", text(main, R.id.tv_eye_left).getText().toString());
    }

    @Test
    public void fourConfirmedSlotsOpenTheResultScreen() throws Exception {
        connect();
        // Confirming with nothing read stores 4.0 for the right eye, as the results array later
        // shows.
        click(main, R.id.tv_confirm_result);
        assertEquals("右眼测试完成，请遮右眼", ShadowToast.getTextOfLatestToast());
        click(main, R.id.tv_others);
        RecyclerView options = layout((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rv_options));
        // Option 7 of the others dialog is the 指数50 label.
        options.findViewHolderForAdapterPosition(7).itemView.performClick();
        assertEquals("指数50", text(main, R.id.tv_others).getText().toString());
        click(main, R.id.tv_confirm_result);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("指数50", text(main, R.id.tv_eye_left).getText().toString());
        assertEquals("测试中", text(main, R.id.tv_glass_right).getText().toString());
        click(main, R.id.tv_confirm_result);
        assertEquals("戴镜右眼测试完成，请遮右眼", ShadowToast.getTextOfLatestToast());
        click(main, R.id.tv_confirm_result);
        // The fourth confirm starts the result screen for a result, passing the slots in the order
        // right, left, glasses right, glasses left.
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(VisualChartControlResultActivity.class.getName(), next.getComponent().getClassName());
        assertArrayEquals(new String[]{"4.0", "指数50", "4.0", "4.0"}, next.getStringArrayExtra("results"));
        // next (0x05) follows every result
        List<byte[]> got = frames(6);
        // Two connect frames plus one next frame for each of the four confirms make six.
        assertArrayEquals(new byte[]{5}, got.get(got.size() - 1));
        // An OK from the result screen makes this screen return OK and finish, which
        // ZxingCheckActivity reads under its vision request code.
        shadowOf(main).receiveResult(next, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        assertTrue(main.isFinishing());
    }

    @Test
    public void resultScreenStoresEditedResultsAndReturnsOk() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VisualChartControlResultActivity.class)
                .putExtra("results", new String[]{"4.9", "5.0", "未测试", "未测试"});
        VisualChartControlResultActivity result = Robolectric.buildActivity(VisualChartControlResultActivity.class, intent).setup().get();
        click(result, R.id.tv_glass_right);
        RecyclerView options = layout((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rv_options));
        // Option 12 sets 5.2 for glasses right, while the bare right value 4.9 from the intent is
        // stored under its own key.
        options.findViewHolderForAdapterPosition(12).itemView.performClick();
        click(result, R.id.tv_confirm);
        assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
        // These are the same keys that ZxingCheckActivity.saveVisionResult reads back.
        assertEquals("5.2", ConfigModel.getVisualResult(result).get("right_jiao_zheng"));
        assertEquals("4.9", ConfigModel.getVisualResult(result).get("right_luo_yan"));
    }

    @Test
    public void settingsAreStoredAndResent() throws Exception {
        connect();
        click(main, R.id.iv_setting);
        // The setting screen is built from the very intent that main started, and its OK is handed
        // back through receiveResult.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        VisualChartControlSettingActivity setting = Robolectric.buildActivity(VisualChartControlSettingActivity.class, intent).setup().get();
        ((EditText) setting.findViewById(R.id.et_pattern)).setText("2");
        ((EditText) setting.findViewById(R.id.et_start_row)).setText("3");
        ((EditText) setting.findViewById(R.id.et_end_row)).setText("11");
        ((EditText) setting.findViewById(R.id.et_distance)).setText("5");
        click(setting, R.id.tv_save);
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        // After the settings screen returns OK, main resends the config as the third frame:
        // command 4, then 2, 3, 11 and 5 as four-byte values.
        List<byte[]> got = frames(3);
        byte[] config = Utils.addBytes(new byte[]{4}, Utils.addBytes(Utils.addBytes(Utils.intToByteArray(2),
                Utils.intToByteArray(3)), Utils.addBytes(Utils.intToByteArray(11), Utils.intToByteArray(5))));
        assertArrayEquals(config, got.get(2));
        // With pattern 2 saved, tv_up is hidden on the main screen.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_up).getVisibility());
    }
}
