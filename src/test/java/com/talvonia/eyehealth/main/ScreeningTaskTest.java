/*
 * Covers a screening plan's life in link style WIFI. Fetching a plan by number stores its student
 * rows and marks it current, and saving results updates one row per student and the day's progress
 * counts. The task detail shows progress by date and uploads, the plan status checked at each
 * start offers upload or finish for a closed plan, and the search hands a chosen row back to its
 * caller. Every test begins logged in as the same user, and restart relaunches and logs in again
 * so that the start-time status check runs.
 */
package com.talvonia.eyehealth.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.talvonia.eyehealth.R;
import com.talvonia.eyehealth.base.DataCenter;
import com.talvonia.eyehealth.common.database.LitePalDBMgr;
import com.talvonia.eyehealth.common.database.ScreeningPlanInfoCrud;
import com.talvonia.eyehealth.common.database.ScreeningPlanInfoModel;
import com.talvonia.eyehealth.common.database.TaskProgressModel;
import com.talvonia.eyehealth.common.database.TaskStatusModel;
import com.talvonia.eyehealth.zxing.SearchFromDbActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import start.AppRun;

/** Screening tasks in link style WIFI: get a plan, its status, progress and upload, find a student. */
@RunWith(RobolectricTestRunner.class)
public class ScreeningTaskTest {
    private AppRun app;

    @Before
    public void start() throws Exception {
        app = new AppRun(0).launch();
        login("li", "li123");
    }

    @After
    public void stop() {
        app.close();
    }

    private void login(String user, String password) throws InterruptedException {
        app.click(R.id.dialog_choose_link_style_wifi);
        app.type(R.id.et_username, user).type(R.id.et_password, password).click(R.id.btn_login);
    }

    private void restart(String user, String password) throws Exception {
        // Relaunching runs the status query of the next login again, and that is how a plan closed
        // on the server is noticed.
        app.relaunch();
        login(user, password);
    }

    private void getTask(String planCode) throws InterruptedException {
        app.click(R.id.ll_task_mgr);
        app.type(R.id.et_input_task_id, planCode).click(R.id.btn_get_task_ensure);
    }

    /** Records a diopter result for a student of the current plan today, as the measuring screens do. */
    private static ScreeningPlanInfoModel examine(String card, String date) {
        // The row must already exist from getTask; the save changes it in place instead of adding
        // one.
        ScreeningPlanInfoModel row = LitePal.where("planCode = ? and studentCard = ? ", "P2026001", card).findFirst(ScreeningPlanInfoModel.class);
        row.setOneRightDs(-1.25f);
        row.setOneLeftDs(-0.5f);
        row.setDiopterExamineDate(date);
        row.setDiopterStatus(1);
        // DIOPTER_ADD with VERSION_NO_CHANGE saves the row and counts the student in that date's
        // diopter total at most once, leaving the vision count alone, as the last test shows.
        ScreeningPlanInfoCrud.upgradeWithSave(row, ScreeningPlanInfoCrud.DIOPTER_ADD, ScreeningPlanInfoCrud.VERSION_NO_CHANGE);
        return row;
    }

    @Test
    public void getTaskChecksTheNumberWithTheServerAndStoresThePlan() throws Exception {
        // A blank number is refused on the device, P404 is refused by the server, and the input
        // panel stays open after both.
        getTask(" ");
        assertEquals("计划编号不能为空", app.toast());
        app.type(R.id.et_input_task_id, "P404").click(R.id.btn_get_task_ensure);
        assertEquals("计划不存在", app.toast());
        assertEquals(View.VISIBLE, app.view(R.id.rl_get_task).getVisibility());
        app.type(R.id.et_input_task_id, "P2026001").click(R.id.btn_get_task_ensure);
        // A good number closes the panel and stores the plan: three student rows, the plan's name
        // and one current task status.
        assertNull(app.dialog());
        assertEquals("任务详情", app.text(R.id.tv_task_mgr));
        assertEquals("P2026001", DataCenter.getInstance().getCurrentPlanCode());
        List<ScreeningPlanInfoModel> students = LitePal.where("planCode = ? ", "P2026001").find(ScreeningPlanInfoModel.class);
        assertEquals(3, students.size());
        assertEquals("张小明", students.get(0).getStudentName());
        assertEquals("第一小学2026年秋季视力筛查", DataCenter.getInstance().getPlanScreeningBody("P2026001").getPlanName());
        assertEquals(1, LitePal.where("currentFlag = ? ", "1").find(TaskStatusModel.class).size());
    }

    @Test
    public void serverRefusesAnotherTeamsPlanToAMember() throws Exception {
        // A user of another team asks for P2026002, the server refuses, and the entry keeps its
        // fetch label.
        restart("wang", "wang123");
        getTask("P2026002");
        assertEquals("该计划不属于您的团队", app.toast());
        assertEquals("获取任务", app.text(R.id.tv_task_mgr));
    }

    @Test
    public void closedPlanAtStartIsUploadedThenFinished() throws Exception {
        getTask("P2026001");
        examine("S1002", "2026-12-18");
        // The server closes the plan while a saved result is not yet uploaded, so the next start
        // offers to upload.
        app.server.setPlanStatus("P2026001", 2);
        restart("li", "li123");
        assertEquals("上传，获取新任务", app.text(R.id.btn_mgr_task_finish));
        // Continue closes the prompt and keeps the task, so the next start asks again.
        app.click(R.id.btn_mgr_task_continue);
        assertNull(app.dialog());
        restart("li", "li123");
        app.click(R.id.btn_mgr_task_finish);
        // Finishing uploads the pending row, clears the current plan and sets the row's diopter
        // status to 2: status 1 is saved but unsent, and 2 is uploaded.
        assertEquals(-1.25, app.server.results("P2026001").getAsJsonObject("S1002").get("oneRightDs").getAsDouble(), 1e-6);
        assertEquals("获取任务", app.text(R.id.tv_task_mgr));
        assertNull(DataCenter.getInstance().getCurrentPlanCode());
        assertEquals(2, (int) LitePal.where("studentCard = ? ", "S1002").findFirst(ScreeningPlanInfoModel.class).getDiopterStatus());
    }

    @Test
    public void closedPlanWithEverythingUploadedFinishesAtOnce() throws Exception {
        getTask("P2026001");
        app.server.setPlanStatus("P2026001", 2);
        restart("li", "li123");
        // With nothing pending, the button only finishes, and no upload request is made.
        assertEquals("结束，获取新任务", app.text(R.id.btn_mgr_task_finish));
        app.click(R.id.btn_mgr_task_finish);
        assertNull(app.dialog());
        assertEquals("获取任务", app.text(R.id.tv_task_mgr));
        assertTrue(app.server.received("plan/upload").isEmpty());
        // the same plan taken again is the one that finishing ends
        getTask("P2026001");
        restart("li", "li123");
        app.click(R.id.btn_mgr_task_finish);
        // Finishing clears the current flag, so no task status stays current.
        assertTrue(LitePal.where("currentFlag = ? ", "1").find(TaskStatusModel.class).isEmpty());
    }

    @Test
    public void taskDetailShowsProgressByDateAndUploads() throws Exception {
        getTask("P2026001");
        examine("S1001", "2026-12-17");
        examine("S1002", "2026-12-18");
        examine("S1003", "2026-12-18");
        app.click(R.id.ll_task_mgr);
        assertTrue(app.top() instanceof ScreenTaskDetailActivity);
        assertEquals("第一小学2026年秋季视力筛查", app.text(R.id.tv_task_plan));
        assertEquals("P2026001", app.text(R.id.tv_task_plan_no_value));
        assertEquals("3", app.text(R.id.tv_task_count_value));
        assertEquals("筛查人：li", app.text(R.id.tv_task_progress));
        // Position 2 holds the later date, whose two students show as a diopter count of 2 and not
        // uploaded.
        View row = AppRun.layout(app.view(R.id.rv_task_detail)).findViewHolderForAdapterPosition(2).itemView;
        assertEquals("12-18", ((android.widget.TextView) row.findViewById(R.id.tv_task_date)).getText().toString());
        assertEquals("2", ((android.widget.TextView) row.findViewById(R.id.tv_task_diopter)).getText().toString());
        assertEquals("未上传", ((android.widget.TextView) row.findViewById(R.id.tv_task_status)).getText().toString());
        app.click(R.id.btn_commit);
        assertEquals("上传成功", app.toast());
        // The upload sends the results of all three students, and the same date row then reads
        // uploaded.
        assertEquals(3, app.server.results("P2026001").size());
        // the unmeasured vision half is left out of what is sent
        assertFalse(app.server.results("P2026001").getAsJsonObject("S1001").has("nakedVisionLeft"));
        row = AppRun.layout(app.view(R.id.rv_task_detail)).findViewHolderForAdapterPosition(2).itemView;
        assertEquals("已上传", ((android.widget.TextView) row.findViewById(R.id.tv_task_status)).getText().toString());
    }

    @Test
    public void uploadOfAPlanTheServerDoesNotKnowShowsItsMessage() throws Exception {
        // Builds a current plan in the user's database that the server never issued, and sets it
        // as current directly, since no fetch did.
        LitePalDBMgr.getInstance().useSpecificDb();
        ScreeningPlanInfoModel row = new ScreeningPlanInfoModel();
        row.setPlanCode("P9999");
        row.setStudentCard("X1");
        row.setDiopterStatus(1);
        row.setDiopterExamineDate("2026-12-18");
        ScreeningPlanInfoCrud.upgradeWithSave(row, ScreeningPlanInfoCrud.DIOPTER_ADD, ScreeningPlanInfoCrud.VERSION_NO_CHANGE);
        TaskStatusModel task = new TaskStatusModel();
        task.setPlanCode("P9999");
        task.setCurrentFlag(1);
        task.save();
        DataCenter.getInstance().setCurrentPlanCode("P9999");
        app.click(R.id.ll_task_mgr).click(R.id.btn_commit);
        assertEquals("计划不存在，无法上传", app.toast());
        // The refused upload leaves the row at status 1, so it stays pending.
        assertEquals(1, (int) LitePal.where("planCode = ? ", "P9999").findFirst(ScreeningPlanInfoModel.class).getDiopterStatus());
        // its status query, answered without data at the next start, leaves the task as it is
        restart("li", "li123");
        assertNull(app.dialog());
        assertEquals("任务详情", app.text(R.id.tv_task_mgr));
    }

    @Test
    public void dateDetailListsThatDaysStudentsAndTheirResults() throws Exception {
        getTask("P2026001");
        examine("S1001", "2026-12-17");
        examine("S1003", "2026-12-18");
        app.click(R.id.ll_task_mgr);
        View row = AppRun.layout(app.view(R.id.rv_task_detail)).findViewHolderForAdapterPosition(2).itemView;
        // Tapping the row's detail text opens the list of that date's students.
        row.findViewById(R.id.tv_task_detail).performClick();
        app.settle();
        assertTrue(app.top() instanceof SpecifyTaskDetailActivity);
        assertEquals("2026-12-18 筛查的学生", app.text(R.id.tv_detail_date));
        app.settle();
        // Only one student was examined on that date.
        assertEquals(1, AppRun.layout(app.view(R.id.rv_detail_list)).getAdapter().getItemCount());
        app.clickText("王明");
        assertEquals("王明", app.text(R.id.tv_detail_name_value));
        assertEquals("-1.25", app.text(R.id.tv_detail_version_ds_right));
        // Vision was never measured for this student, so it shows as --.
        assertEquals("--", app.text(R.id.tv_detail_version_naked_right));
    }

    @Test
    public void searchFindsTheStudentAndHandsTheRowOn() throws Exception {
        getTask("P2026001");
        // Started for a result, so its result code can be read once it closes.
        app.start(new Intent(app.top(), SearchFromDbActivity.class), SearchFromDbActivity.REQUESTCODE_ZX);
        app.type(R.id.et_input_txt, "无此人").click(R.id.tv_search);
        assertEquals(View.VISIBLE, app.view(R.id.rl_no_result).getVisibility());
        assertEquals("没有找到该学生", app.text(R.id.tv_search_result));
        // Part of a name is enough: one character matches two students.
        app.type(R.id.et_input_txt, "小").click(R.id.tv_search);
        assertEquals(View.GONE, app.view(R.id.rl_no_result).getVisibility());
        assertEquals(2, AppRun.layout(app.view(R.id.rv_search_result)).getAdapter().getItemCount());
        app.clickText("李小红");
        // The activity is kept before the click because it closes and top() moves on to the main
        // screen.
        Activity search = app.top();
        app.click(R.id.btn_screen_ensure);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // The chosen row is handed on through DataCenter as well as through the result.
        assertEquals("S1002", DataCenter.getInstance().getPlanInfoModel().getStudentCard());
        assertTrue(app.top() instanceof MainActivity);
    }

    @Test
    public void savingAResultUpsertsTheRowAndCountsTheStudentOncePerDay() throws Exception {
        getTask("P2026001");
        // Saving the same student twice on one day updates a single row and counts once, and a
        // second student brings the day's count to 2.
        examine("S1001", "2026-12-18");
        examine("S1001", "2026-12-18");
        examine("S1002", "2026-12-18");
        assertEquals(1, LitePal.where("studentCard = ? ", "S1001").find(ScreeningPlanInfoModel.class).size());
        TaskProgressModel day = LitePal.where("planCode = ? and examineDate = ? ", "P2026001", "2026-12-18").findFirst(TaskProgressModel.class);
        assertEquals(2, (int) day.getDiopterCount());
        // Only the diopter count moves, and the day stays not uploaded.
        assertEquals(0, (int) day.getVersionCount());
        assertFalse(day.getUpload());
    }
}
