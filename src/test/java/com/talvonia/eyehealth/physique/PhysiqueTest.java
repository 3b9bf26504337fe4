/*
 * These Robolectric tests drive the physique screens through AppRun: each test gets a fresh app
 * and server, walks from the start screens to the dispatcher, and checks what the screens show and
 * what the server keeps. The helpers build on each other: loginLocal reaches the main screen,
 * findStudent searches a card number, and the two mark overloads set a tooth through its dialog or
 * read it back from a laid-out list cell. Shared state lives in singletons (DataCenter, BleCenter,
 * BleManager.StandInRadio), which tests set up and clear themselves.
 */
package com.talvonia.eyehealth.physique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.google.gson.JsonObject;
import com.talvonia.device.ble.BleCenter;
import com.talvonia.eyehealth.R;
import com.talvonia.eyehealth.base.DataCenter;
import com.talvonia.eyehealth.diopter.DiopterScreenActivity;
import com.talvonia.eyehealth.main.MainActivity;
import com.talvonia.eyehealth.physique.caries.CariesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.AppRun;

/** Physique checks in link style local: the dispatcher, the caries screen, the diopter test screen. */
@RunWith(RobolectricTestRunner.class)
public class PhysiqueTest {
    /**
     * Rebuilt before each test, so no screen, toast or server record carries over from another
     * test.
     */
    private AppRun app;

    @Before
    public void start() throws Exception {
        // Port 0 lets the server take a free port; launch starts the launcher screen and settles
        // before returning.
        app = new AppRun(0).launch();
    }

    @After
    public void stop() {
        // Also resets the uncaught-exception handler, the camera and the radio, which later tests
        // would otherwise inherit.
        app.close();
    }

    /**
     * Screens must come in this order (link style, connect address, login); each click settles, so
     * the next screen's views exist when they are typed into.
     */
    private void loginLocal() throws InterruptedException {
        app.click(R.id.dialog_choose_link_style_local);
        // The typed IP is the address of the server AppRun runs, so local-mode requests reach it.
        app.type(R.id.et_connect_ip, app.server.address()).click(R.id.btn_connect_ensure);
        app.type(R.id.et_username, "li").type(R.id.et_password, "li123").click(R.id.btn_login);
    }

    /** From the start to the dispatcher, where the student of cardNo is looked up. */
    private void findStudent(String cardNo) throws InterruptedException {
        loginLocal();
        app.click(R.id.cl_to_physique);
        app.type(R.id.et_physique_card_no, cardNo).click(R.id.btn_physique_search);
    }

    /** Taps a tooth cell, then a button of the D/M/F dialog. */
    private void mark(int row, int position, int choice) throws InterruptedException {
        app.item(row, position).click(choice);
    }

    /**
     * The list is laid out before the holder lookup so its rows exist; id 0 returns the whole row
     * view.
     */
    private View cell(int list, int position, int id) {
        View row = AppRun.layout(app.view(list)).findViewHolderForAdapterPosition(position).itemView;
        return id == 0 ? row : row.findViewById(id);
    }

    /**
     * The row view itself is the TextView holding the mark letter, or an empty string when
     * unmarked.
     */
    private String mark(int row, int position) {
        return ((TextView) cell(row, position, 0)).getText().toString();
    }

    /**
     * The normal icon shows only while no tooth is marked.
     */
    private boolean normal() {
        return app.view(R.id.iv_caries_normal_icon).getVisibility() == View.VISIBLE;
    }

    @Test
    public void physiqueEntryLooksTheStudentUpOnTheLanServer() throws Exception {
        app.click(R.id.dialog_choose_link_style_wifi);
        app.type(R.id.et_username, "li").type(R.id.et_password, "li123").click(R.id.btn_login);
        app.click(R.id.cl_to_physique);
        // toast() clears what it reads, so later toast checks see only newer toasts.
        assertEquals("暂未开放，敬请期待...", app.toast());
        assertTrue(app.top() instanceof MainActivity);

        // The server and its data stay; only the screens are rebuilt, this time for the local link
        // style.
        app.relaunch();
        findStudent("S9999");
        assertTrue(app.top() instanceof PhysiqueDispatcherActivity);
        assertEquals("学生不存在", app.toast());
        app.click(R.id.btn_to_caries);
        assertEquals("请先查询学生", app.toast());
        // After a failed search, searching again on the same dispatcher fills the student fields
        // from the server data.
        app.type(R.id.et_physique_card_no, "S1003").click(R.id.btn_physique_search);
        assertEquals("王明", app.text(R.id.tv_user_name));
        assertEquals("男", app.text(R.id.tv_user_gender));
        assertEquals("9", app.text(R.id.tv_user_age));
        assertEquals("第一小学 三年级2班", app.text(R.id.tv_physique_class));
        // The found card number is kept in DataCenter, where the caries screen reads the student.
        assertEquals("S1003", DataCenter.getInstance().getCurrentStudentIdCard());
        app.click(R.id.btn_to_caries);
        assertTrue(app.top() instanceof CariesActivity);
        assertEquals("龋齿检查", app.text(R.id.title_tv_title));
        assertEquals("王明", app.text(R.id.tv_user_name));
    }

    @Test
    public void cariesCommitSendsTheMarkedTeethAndCloses() throws Exception {
        findStudent("S1002");
        app.click(R.id.btn_to_caries);
        assertTrue(normal());
        // Position 7 of the 11_18 row is tooth 11 (key toprightPermanentTooth11), position 0 of
        // 21_28 is tooth 21, and position 7 of 31_38 is tooth 38.
        mark(R.id.rv_caries_permanent_11_18, 7, R.id.dialog_caries_select_tv_d);
        mark(R.id.rv_caries_baby_21_28, 0, R.id.dialog_caries_select_tv_m);
        mark(R.id.rv_caries_permanent_31_38, 7, R.id.dialog_caries_select_tv_f);
        // Permanent teeth show upper-case letters, baby teeth lower-case ("m").
        assertEquals("D", mark(R.id.rv_caries_permanent_11_18, 7));
        assertEquals("m", mark(R.id.rv_caries_baby_21_28, 0));
        assertEquals("F", mark(R.id.rv_caries_permanent_31_38, 7));
        assertFalse(normal());
        app.click(R.id.btn_commit);
        assertEquals("提交成功", app.toast());
        assertTrue(app.top() instanceof PhysiqueDispatcherActivity);
        JsonObject kept = app.server.kept("physique", "S1002");
        assertEquals(4, kept.get("type").getAsInt());
        assertEquals("P2026001", kept.get("planCode").getAsString());
        // The count is 3, one per marked tooth; sickTooth joins the three words with commas.
        assertEquals(3, kept.get("sick_tooth_num").getAsInt());
        assertEquals("龋", kept.get("toprightPermanentTooth11").getAsString());
        assertEquals("失", kept.get("topleftBabytooth21").getAsString());
        assertEquals("补", kept.get("bottomleftPermanentTooth38").getAsString());
        assertEquals("龋,失,补", kept.get("sickTooth").getAsString());
    }

    @Test
    public void cariesMarksFollowTheRules() throws Exception {
        findStudent("S1001");
        app.click(R.id.btn_to_caries);
        // baby rows show teeth 1 to 5 only
        assertEquals(View.INVISIBLE, cell(R.id.rv_caries_baby_11_18, 2, 0).getVisibility());
        assertEquals(View.VISIBLE, cell(R.id.rv_caries_baby_11_18, 3, 0).getVisibility());
        // the same choice again clears
        mark(R.id.rv_caries_permanent_41_48, 0, R.id.dialog_caries_select_tv_d);
        mark(R.id.rv_caries_permanent_41_48, 0, R.id.dialog_caries_select_tv_m);
        assertEquals("M", mark(R.id.rv_caries_permanent_41_48, 0));
        mark(R.id.rv_caries_permanent_41_48, 0, R.id.dialog_caries_select_tv_m);
        assertEquals("", mark(R.id.rv_caries_permanent_41_48, 0));
        assertTrue(normal());
        // baby and permanent at one place are never both marked
        mark(R.id.rv_caries_baby_11_18, 7, R.id.dialog_caries_select_tv_d);
        mark(R.id.rv_caries_permanent_11_18, 7, R.id.dialog_caries_select_tv_m);
        assertEquals("", mark(R.id.rv_caries_baby_11_18, 7));
        assertEquals("M", mark(R.id.rv_caries_permanent_11_18, 7));
        mark(R.id.rv_caries_baby_11_18, 7, R.id.dialog_caries_select_tv_f);
        assertEquals("f", mark(R.id.rv_caries_baby_11_18, 7));
        assertEquals("", mark(R.id.rv_caries_permanent_11_18, 7));
        // the normal mark and the clear button reset all
        mark(R.id.rv_caries_baby_31_38, 4, R.id.dialog_caries_select_tv_d);
        app.click(R.id.ll_caries_normal_icon);
        assertTrue(normal());
        assertEquals("", mark(R.id.rv_caries_baby_11_18, 7));
        assertEquals("", mark(R.id.rv_caries_baby_31_38, 4));
        mark(R.id.rv_caries_permanent_21_28, 5, R.id.dialog_caries_select_tv_f);
        app.click(R.id.title_tv_clear_data);
        assertTrue(normal());
        assertEquals("", mark(R.id.rv_caries_permanent_21_28, 5));
        // nothing marked: the count alone is sent
        app.click(R.id.btn_commit);
        JsonObject kept = app.server.kept("physique", "S1001");
        assertEquals(0, kept.get("sick_tooth_num").getAsInt());
        assertFalse(kept.has("sickTooth"));
        assertFalse(kept.has("bottomleftBabytooth35"));
    }

    @Test
    public void diopterTestOpensForAConnectedTopconWithoutTheStudentCheckedLast() throws Exception {
        findStudent("S1001");
        // Returns to MainActivity; the student looked up here must not appear on the diopter
        // screen.
        app.click(R.id.title_rl_icon_back);
        // no machine chosen: the reminder
        DataCenter.getInstance().setCurrentScreenMachine(null);
        // With no machine chosen, a reminder dialog shows and the main screen stays on top.
        app.click(R.id.cl_diopter_test);
        assertNotNull(app.dialog());
        assertTrue(app.top() instanceof MainActivity);
        DataCenter.getInstance().setCurrentScreenMachine(app.top().getString(R.string.machine_topcon));
        // The named device is declared on the radio and connected; settle lets the connection
        // callbacks run before the tap.
        BleCenter.getInstance().connect(BleManager.StandInRadio.declare("Topcon RM", "00:11:22:33:44:55"));
        app.settle();
        app.click(R.id.cl_diopter_test);
        assertTrue(app.top() instanceof DiopterScreenActivity);
        // The default 0 is returned only when the extra is missing, so 1 shows the screen set it.
        assertEquals(1, app.top().getIntent().getIntExtra("DIOPTER_EYE_TEST_KEY", 0));
        assertEquals("屈光检测", app.text(R.id.title_tv_title));
        assertEquals("", app.text(R.id.tv_user_name));
        app.back();
        assertTrue(app.top() instanceof MainActivity);
        // The radio is cleared here as well as in close.
        BleManager.StandInRadio.clear();
    }

    @Test
    public void medicalHistoryRowsSwitchBetweenYesAndNo() throws Exception {
        findStudent("S1001");
        // One row per entry of the string array.
        assertEquals(app.top().getResources().getStringArray(R.array.physique_medical_history_items).length,
                AppRun.layout(app.view(R.id.rv_medical_history)).getAdapter().getItemCount());
        assertEquals("心脏病", ((TextView) cell(R.id.rv_medical_history, 0, R.id.tv_hint)).getText().toString());
        // Each row starts with "no" selected.
        assertTrue(cell(R.id.rv_medical_history, 0, R.id.sv_physical_no).isSelected());
        assertFalse(cell(R.id.rv_medical_history, 0, R.id.sv_physical_yes).isSelected());
        // performClick bypasses app.click, so settle is called by hand before the rows are read.
        cell(R.id.rv_medical_history, 0, R.id.sv_physical_yes).performClick();
        app.settle();
        assertTrue(cell(R.id.rv_medical_history, 0, R.id.sv_physical_yes).isSelected());
        assertFalse(cell(R.id.rv_medical_history, 0, R.id.sv_physical_no).isSelected());
        // Answering row 0 leaves row 1 unchanged.
        assertFalse(cell(R.id.rv_medical_history, 1, R.id.sv_physical_yes).isSelected());
        cell(R.id.rv_medical_history, 0, R.id.sv_physical_no).performClick();
        app.settle();
        assertTrue(cell(R.id.rv_medical_history, 0, R.id.sv_physical_no).isSelected());
        // choosing the answer a row already has keeps it
        cell(R.id.rv_medical_history, 0, R.id.sv_physical_no).performClick();
        app.settle();
        assertTrue(cell(R.id.rv_medical_history, 0, R.id.sv_physical_no).isSelected());
    }
}
