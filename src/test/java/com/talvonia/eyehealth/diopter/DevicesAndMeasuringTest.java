/*
 * Drives the app under Robolectric through the device menu and the measuring screens, checking
 * which machine gets chosen, how it is reached (BLE, a TCP server and an HTTP server run inside
 * the app, or a chart at a typed IP) and where each reading ends up: the student's plan row in the
 * local database for link style WIFI, or the server for link style local. Every test starts a
 * fresh app, logs in through one of the two login helpers and then picks a machine. The
 * head-measuring helpers set the camera frames before each head-button press, so the frames must
 * be in place before a press is made.
 */
package com.talvonia.eyehealth.diopter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;

import com.brateria.visualchartcontrol.R.id;
import com.clj.fastble.BleManager;
import com.serenegiant.usb.StandInCamera;
import com.talvonia.common.util.SPUtils;
import com.talvonia.device.ble.BleCenter;
import com.talvonia.device.tcp.TCPCenter;
import com.talvonia.eyehealth.R;
import com.talvonia.eyehealth.base.DataCenter;
import com.talvonia.eyehealth.common.database.ScreeningPlanInfoModel;
import com.talvonia.eyehealth.common.database.TaskProgressModel;
import com.talvonia.eyehealth.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.ChartDisplay;
import start.AppRun;

/** Machines from the device menu, the check entries, and the MoTing head's measurement and save. */
@RunWith(RobolectricTestRunner.class)
public class DevicesAndMeasuringTest {
    /**
     * One app run per test, created in start and closed in stop; its server supplies the address
     * for the local login and keeps what the screens send.
     */
    private AppRun app;

    @Before
    public void start() throws Exception {
        app = new AppRun(0).launch();
    }

    @After
    public void stop() {
        app.close();
    }

    /**
     * Logs in with link style WIFI and fetches plan P2026001, so the plan's student rows exist for
     * the name searches and saves that follow.
     */
    private void loginWifiWithPlan() throws InterruptedException {
        app.click(R.id.dialog_choose_link_style_wifi);
        app.type(R.id.et_username, "li").type(R.id.et_password, "li123").click(R.id.btn_login);
        app.click(R.id.ll_task_mgr);
        app.type(R.id.et_input_task_id, "P2026001").click(R.id.btn_get_task_ensure);
    }

    /**
     * Link style local needs the server's address before the login screen, and no plan is fetched,
     * so students are found by card number instead (see toMoTing with null).
     */
    private void loginLocal() throws InterruptedException {
        app.click(R.id.dialog_choose_link_style_local);
        app.type(R.id.et_connect_ip, app.server.address()).click(R.id.btn_connect_ensure);
        app.type(R.id.et_username, "li").type(R.id.et_password, "li123").click(R.id.btn_login);
    }

    private void chooseMachine(int machine) throws InterruptedException {
        // The entry is picked by its visible label, so the argument is a string resource and not a
        // view id.
        app.click(R.id.rl_more).clickText(app.top().getString(machine));
    }

    private int level() {
        // The device icon's drawable level: the tests expect 0 while nothing is connected or set,
        // and 1 once a machine is connected or its IP is saved.
        return ((ImageView) app.view(R.id.img_more)).getDrawable().getLevel();
    }

    /** The MoTing head measures both eyes on its button; frames with a left/right difference give an axis. */
    private void measureBothEyes() throws InterruptedException {
        // Each press measures from the frames set just before it, so the source is swapped between
        // the two presses; the first press fills the right eye and the second the left.
        StandInCamera.setFrameSource(AppRun.frames(150, 170));
        app.pressHeadButton();
        StandInCamera.setFrameSource(AppRun.frames(120, 100));
        app.pressHeadButton();
    }

    private void toMoTing(String student) throws InterruptedException {
        // A second call in the same test finds the head already initialised and goes straight to
        // the diopter entry, so the machine is chosen and the camera attached only before first
        // use.
        if (!RefJarMgr.getInstance().isInited()) {
            chooseMachine(R.string.machine_mo_ting);
            StandInCamera.attach();
        }
        app.click(R.id.cl_to_diopter);
        // A name searches the plan rows, the path after loginWifiWithPlan; null enters card S1003
        // and checks it, the path after loginLocal.
        if (student != null) {
            app.type(R.id.et_input_txt, student).click(R.id.tv_search).clickText(student).click(R.id.btn_screen_ensure);
        } else {
            app.type(R.id.et_card_no, "S1003").click(R.id.btn_check_student);
        }
        assertTrue(app.top() instanceof DiopterMoTingActivity);
    }

    @Test
    public void deviceMenuSetsTheMachineAndReadiesIt() throws Exception {
        loginWifiWithPlan();
        // Makes the BLE scan report a device with this name and MAC, so the chooser can list it
        // and connect by name.
        BleManager.StandInRadio.declare("TOPCON-RM", "AA:BB:CC:00:00:01");
        chooseMachine(R.string.machine_topcon);
        // Choosing the entry stores both the machine label and a device type code.
        assertEquals("拓普康", DataCenter.getInstance().getCurrentScreenMachine());
        assertEquals("6", DataCenter.getInstance().getDeviceType());
        // Nothing is connected yet, so the level is 0 and the state reads connectable.
        assertEquals(0, level());
        assertEquals("可连接", app.text(R.id.tv_ble_state));
        app.clickText("TOPCON-RM");
        // Connecting by name picks the MAC that was declared for that name.
        assertEquals("AA:BB:CC:00:00:01", BleCenter.getInstance().getConnectedBleDevice().getMac());
        assertEquals(1, level());
        app.click(R.id.rl_more);
        // The menu entry for a connected machine carries the connected suffix.
        assertNotNull(app.find("拓普康（已连接）"));
        app.back();
        chooseMachine(R.string.machine_vision_ip);
        // An octet of 300 is outside 0 to 255, so the address is refused with a toast.
        app.type(R.id.et_machine_ip, "300.0.0.1").click(R.id.btn_machine_ip_ensure);
        assertEquals("请输入正确的IP", app.toast());
        app.type(R.id.et_machine_ip, "127.0.0.1").click(R.id.btn_machine_ip_ensure);
        // A valid address is kept in preferences under MACHINE_IP, and the level stays at 1.
        assertEquals("127.0.0.1", SPUtils.getInstance().getString("MACHINE_IP"));
        assertEquals(1, level());
    }

    @Test
    public void connectServiceRunsTheMachinesServersOnThisDevice() throws Exception {
        loginWifiWithPlan();
        chooseMachine(R.string.machine_weilun);
        // Choosing this machine starts a TCP server inside the app, reachable at the device's
        // local IP on port 9100.
        assertNotNull(TCPCenter.getInstance().getWeilunServer());
        try (Socket refractometer = new Socket(TCPCenter.getInstance().getLocalIp(), 9100)) {
            BufferedReader in = new BufferedReader(new InputStreamReader(refractometer.getInputStream(), StandardCharsets.UTF_8));
            // The short real-time wait lets the server take the connection before the main
            // looper's clock is moved.
            Thread.sleep(200);
            // the heartbeat comes once, 3 s after the server started
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
            // The heartbeat is one JSON line carrying the logged-in user's name and id.
            assertEquals("{\"name\":\"li\",\"userid\":\"7\"}", in.readLine());
        }
        chooseMachine(R.string.machine_aiweishi);
        // The other machine's HTTP server on port 8888 answers the root path with 404, which is
        // enough to show that it is listening.
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:8888/").openConnection();
        assertEquals(404, http.getResponseCode());
    }

    @Test
    public void visionCheckWithTheIpChartSavesItsResultsToThePlanRow() throws Exception {
        loginWifiWithPlan();
        app.click(R.id.cl_toeyesight);
        // With no vision machine chosen, the vision entry leaves the app on the main screen.
        assertTrue(app.top() instanceof MainActivity);
        chooseMachine(R.string.machine_vision_ip);
        app.type(R.id.et_machine_ip, "127.0.0.1").click(R.id.btn_machine_ip_ensure);
        // ChartDisplay listens on 8080 at the saved IP, so the check screen talks to it once a
        // student is picked.
        try (ChartDisplay chart = new ChartDisplay(8080)) {
            app.click(R.id.cl_toeyesight);
            assertTrue(app.top() instanceof com.talvonia.eyehealth.zxing.SearchFromDbActivity);
            app.type(R.id.et_input_txt, "王明").click(R.id.tv_search).clickText("王明").click(R.id.btn_screen_ensure);
            // By then the chart has received two messages from the screen, before any result is
            // sent back.
            assertEquals(2, chart.await(2, 5000).size());
            // Results 9 and 10 go to the right eye and then the left eye and are stored as 4.9 and
            // 5.0; the pause and settle let each reply reach the screen before the next result is
            // sent.
            for (int result : new int[]{9, 10}) {
                chart.sendResult(result);
                Thread.sleep(300);
                app.settle();
            }
            // Answers no to the dialog that follows the last result, then confirms, which saves
            // and returns to the main screen.
            app.clickText("否");
            app.click(id.tv_confirm);
        }
        assertTrue(app.top() instanceof MainActivity);
        ScreeningPlanInfoModel row = LitePal.where("studentCard = ? ", "S1003").findFirst(ScreeningPlanInfoModel.class);
        assertEquals(4.9f, row.getNakedVisionRight(), 1e-6);
        assertEquals(5.0f, row.getNakedVisionLeft(), 1e-6);
        // The save marks the row's vision part with status 1.
        assertEquals(1, (int) row.getVersionStatus());
        // a machine with no measuring screen stops at the student
        chooseMachine(R.string.machine_vision_hand);
        app.click(R.id.cl_toeyesight).type(R.id.et_input_txt, "王明").click(R.id.tv_search).clickText("王明").click(R.id.btn_screen_ensure);
        assertEquals("手持视力表 暂无检查画面", app.toast());
    }

    @Test
    public void moTingResultsFillRightThenLeftAndBackAsksBeforeDropping() throws Exception {
        loginWifiWithPlan();
        toMoTing("李小红");
        measureBothEyes();
        // The first press shows in the right eye and the second in the left, and the hint then
        // asks for the right eye again for the next round.
        assertEquals("+1.25D", app.text(R.id.tv_right_eye_d_value));
        assertEquals("-0.5D", app.text(R.id.tv_left_eye_d_value));
        assertEquals("请测试右眼", app.text(R.id.tv_mo_ting_hint));
        app.back();
        // Back with unsaved values asks first; cancel keeps the screen, clear empties the values,
        // and back then leaves without asking.
        assertEquals("数据还未提交，确定退出吗？", ((android.widget.TextView) app.dialog().findViewById(android.R.id.message)).getText().toString());
        app.clickText("取消");
        app.click(R.id.title_tv_clear_data);
        assertEquals("", app.text(R.id.tv_right_eye_d_value));
        app.back();
        assertTrue(app.top() instanceof MainActivity);
    }

    @Test
    public void moTingSaveWritesThePlanRowInWifiAndAReasonWhenAValueIsMissing() throws Exception {
        loginWifiWithPlan();
        toMoTing("李小红");
        measureBothEyes();
        app.click(R.id.btn_commit);
        ScreeningPlanInfoModel row = LitePal.where("studentCard = ? ", "S1002").findFirst(ScreeningPlanInfoModel.class);
        // Saving writes the sphere and its spherical equivalent into the student's plan row and
        // sets diopter status 1.
        assertEquals(1.25f, row.getOneRightDs(), 1e-6);
        assertEquals(0.875f, row.getOneRightSe(), 1e-6);
        assertEquals("8", row.getOneDevicenameNo());
        assertEquals(1, (int) row.getDiopterStatus());
        toMoTing("张小明");
        // Committing with no measurement asks for a reason, which is then stored on that student's
        // row.
        app.click(R.id.btn_commit);
        app.type(R.id.et_reason, "拒查").click(R.id.btn_reason_ensure);
        assertEquals("拒查", LitePal.where("studentCard = ? ", "S1001").findFirst(ScreeningPlanInfoModel.class).getDiopterReason());
        // a screen that lost its student (as after the app was restored) saves nothing
        DataCenter.getInstance().setStudentInfoWifiStyle(null);
        app.start(new Intent(app.top(), DiopterMoTingActivity.class), -1);
        app.click(R.id.btn_commit);
        // With no student, the commit stops at a toast and opens no reason dialog.
        assertEquals("请先查询学生", app.toast());
        assertNull(app.dialog());
    }

    @Test
    public void moTingSaveSendsTheMeasurementInLocalStyle() throws Exception {
        loginLocal();
        toMoTing(null);
        measureBothEyes();
        app.click(R.id.btn_commit);
        // In link style local the commit sends the values to the server as a refraction record for
        // the card, then returns to the main screen.
        assertEquals(1.25, app.server.kept("refraction", "S1003").get("mtRightMyopiaDeg").getAsDouble(), 1e-6);
        assertEquals(-0.5, app.server.kept("refraction", "S1003").get("mtLeftMyopiaDeg").getAsDouble(), 1e-6);
        assertTrue(app.top() instanceof MainActivity);
        toMoTing(null);
        app.click(R.id.btn_commit);
        app.type(R.id.et_reason, "配合度差").click(R.id.btn_reason_ensure);
        // A reason given instead of values goes to the same record on the server.
        assertEquals("配合度差", app.server.kept("refraction", "S1003").get("reason").getAsString());
        // without the server the reason is not sent, and the screen says so and stays
        toMoTing(null);
        // The server is closed only after the screen is open, so the student lookup still succeeds
        // and only the reason's send fails.
        app.server.close();
        app.click(R.id.btn_commit);
        app.type(R.id.et_reason, "配合度差").click(R.id.btn_reason_ensure);
        assertEquals("网络连接失败，请检查网络", app.toast());
        assertTrue(app.top() instanceof DiopterMoTingActivity);
    }

    @Test
    public void tcpMachineReadingsShowOnTheDiopterScreenAndSaveToThePlanRow() throws Exception {
        loginWifiWithPlan();
        chooseMachine(R.string.machine_weilun);
        app.click(R.id.cl_to_diopter).type(R.id.et_input_txt, "王明").click(R.id.tv_search).clickText("王明").click(R.id.btn_screen_ensure);
        // For this machine, picking a student opens the general diopter screen rather than the
        // head screen.
        assertTrue(app.top() instanceof DiopterScreenActivity);
        try (Socket refractometer = new Socket(TCPCenter.getInstance().getLocalIp(), 9100)) {
            // The machine writes the same line format as the parser test: right eye, left eye,
            // then PD.
            refractometer.getOutputStream().write("R -1.25 -0.50 180\nL +0.50 -0.25 90\nPD 62\n".getBytes(StandardCharsets.UTF_8));
            Thread.sleep(300);
            app.settle();
        }
        assertEquals("-1.25", app.text(R.id.tv_right_ds));
        // SE is the sphere plus half the cylinder: -1.25 + (-0.50 / 2) = -1.5 on the right, and
        // +0.50 + (-0.25 / 2) = 0.375 on the left.
        assertEquals("-1.5", app.text(R.id.tv_right_se));
        assertEquals("0.375", app.text(R.id.tv_left_se));
        assertEquals("62", app.text(R.id.tv_pd));
        // One reading pair counts as one measurement, and the hint asks for three per eye.
        assertEquals("已测 1 次，每眼请测 3 次", app.text(R.id.tv_diopter_hint));
        app.click(R.id.btn_commit);
        assertTrue(app.top() instanceof MainActivity);
        ScreeningPlanInfoModel row = LitePal.where("studentCard = ? ", "S1003").findFirst(ScreeningPlanInfoModel.class);
        assertEquals(-0.5f, row.getOneRightDc(), 1e-6);
        assertEquals(90, (int) row.getOneLeftAxis());
        assertEquals(62f, row.getPupillaryDistance(), 1e-6);
        assertEquals("4", row.getOneDevicenameNo());
        // Saving also raises the plan's diopter count in its progress row.
        assertEquals(1, (int) LitePal.where("planCode = ?", "P2026001").findFirst(TaskProgressModel.class).getDiopterCount());
    }

    @Test
    public void boxReadingsGoToTheServerInLocalStyleAndTheEyeTestSavesNothing() throws Exception {
        loginLocal();
        BleManager.StandInRadio.declare("BOX", "AA:BB:CC:00:00:02");
        chooseMachine(R.string.machine_nidek_bluetooth_box);
        app.clickText("BOX");
        app.click(R.id.cl_to_diopter).type(R.id.et_card_no, "S1003").click(R.id.btn_check_student);
        // The box sends the same text format, with a plus cylinder on the right eye.
        BleManager.StandInRadio.send("AA:BB:CC:00:00:02", "R -1.00 +0.50 90\nL -0.75 -0.25 10\n".getBytes(StandardCharsets.UTF_8));
        app.settle();
        // shown, and kept, with a minus cylinder
        assertEquals("-0.50", app.text(R.id.tv_right_ds));
        // -1.00 +0.50 at 90 turns into -0.50 -0.50 at 180, the same conversion that toMinusCyl
        // makes.
        assertEquals("180", app.text(R.id.tv_right_axis));
        app.click(R.id.btn_commit);
        // The server gets the converted cylinder under mtRightAstigmatismDeg.
        assertEquals(-0.5, app.server.kept("refraction", "S1003").get("mtRightAstigmatismDeg").getAsDouble(), 1e-6);
        assertTrue(app.top() instanceof MainActivity);
        BleManager.StandInRadio.declare("TOPCON-RM", "AA:BB:CC:00:00:01");
        chooseMachine(R.string.machine_topcon);
        app.clickText("TOPCON-RM");
        // The test entry opens the diopter screen without picking a student, so readings show but
        // no commit button does.
        app.click(R.id.cl_diopter_test);
        // A single line with no trailing newline is still parsed.
        BleManager.StandInRadio.send("AA:BB:CC:00:00:01", "R -2.00 -0.75 5".getBytes(StandardCharsets.UTF_8));
        app.settle();
        assertEquals("-2.00", app.text(R.id.tv_right_ds));
        assertFalse(app.view(R.id.btn_commit).isShown());
    }
}
