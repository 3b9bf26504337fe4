/*
 * Walks the app from launch through the link-style chooser to the login and the main screen. It
 * checks both link styles (WIFI to the online server, local to an address typed in), the login's
 * input checks, the offline login that needs a user remembered from an earlier online login, the
 * task entry read from the user's database, and the guide. Each test starts from a fresh launch,
 * while relaunch within a test keeps the preferences and the database, which the remembering tests
 * rely on.
 */
package com.talvonia.eyehealth.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.talvonia.common.util.DataCenterUtils;
import com.talvonia.common.util.SPUtils;
import com.talvonia.eyehealth.R;
import com.talvonia.eyehealth.base.DataCenter;
import com.talvonia.eyehealth.base.SgApp;
import com.talvonia.eyehealth.common.database.LitePalDBMgr;
import com.talvonia.eyehealth.common.database.TaskStatusModel;
import com.talvonia.eyehealth.common.utils.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.AppRun;

/** The app from its start: link style, login online and offline, main screen, guide. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private AppRun app;

    @Before
    public void start() throws Exception {
        app = new AppRun(0).launch();
    }

    @After
    public void stop() {
        app.close();
    }

    private AppRun login(String user, String password) throws InterruptedException {
        return app.type(R.id.et_username, user).type(R.id.et_password, password).click(R.id.btn_login);
    }

    private void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app treats the device as offline, which switches the WIFI
        // login to the remembered credentials.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void startsTheApplicationAndOpensLoginWithTheLinkChooser() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SgApp);
        assertTrue(app.top() instanceof LoginActivity);
        assertTrue(app.view(R.id.dialog_choose_link_style_wifi).isShown());
    }

    @Test
    public void localLinkStyleRemembersTheServerAndLogsInThere() throws Exception {
        app.click(R.id.dialog_choose_link_style_local);
        assertEquals("当前连接方式：本地", app.text(R.id.tv_current_link_style));
        // back returns to the chooser
        app.click(R.id.btn_connect_back);
        assertTrue(app.view(R.id.dialog_choose_link_style_local).isShown());
        app.click(R.id.dialog_choose_link_style_local);
        app.type(R.id.et_connect_ip, app.server.address()).click(R.id.btn_connect_ensure);
        // The address is kept under IP_CONNECT as soon as it is confirmed, before any login.
        assertEquals(app.server.address(), SPUtils.getInstance().getString("IP_CONNECT"));
        login("wang", "wang123");
        assertTrue(app.top() instanceof MainActivity);
        // The local login reaches the server's login path, not wifi/login.
        assertEquals(1, app.server.received("login").size());
        // the LAN login leaves no offline credentials, and hides task management
        assertEquals("", SPUtil.getData(app.top(), "bat_allUsers", "WIFI_LOGIN_NAME", ""));
        // The local login also leaves the task management entry hidden.
        assertEquals(View.GONE, app.view(R.id.ll_task_mgr).getVisibility());
        // the address is offered again next time
        app.relaunch();
        app.click(R.id.dialog_choose_link_style_local);
        assertEquals(SPUtils.getInstance().getString("IP_CONNECT"), app.text(R.id.et_connect_ip));
    }

    @Test
    public void onlineLoginChecksInputThenTheServerAndKeepsTheUser() throws Exception {
        app.click(R.id.dialog_choose_link_style_wifi);
        login("li", "");
        // An empty field is refused on the device; the count of 2 further down shows that only the
        // two complete attempts reached the server.
        assertEquals("用户名或密码不能为空", app.toast());
        app.type(R.id.et_username, "li!");
        // A disallowed character is refused as it is typed, and the field is cleared.
        assertEquals("只能输入字母、数字、汉字和下划线", app.toast());
        assertEquals("", app.text(R.id.et_username));
        login("li", "wrong1");
        assertEquals("密码错误", app.toast());
        assertTrue(app.top() instanceof LoginActivity);
        login("li", "li123");
        assertTrue(app.top() instanceof MainActivity);
        assertEquals(2, app.server.received("wifi/login").size());
        assertEquals("li", DataCenter.getInstance().getUserData().getUser().getUsername());
        // The server's reply fills in the user, its team id and the user id.
        assertEquals(3, DataCenter.getInstance().getUserData().getUser().getTeamId());
        assertEquals("7", DataCenterUtils.getInstance().getUserId());
        assertEquals("li", SPUtil.getData(app.top(), "bat_allUsers", "WIFI_LOGIN_NAME", ""));
        // Both values are kept under bat_allUsers, where the offline login later compares them.
        assertEquals("li123", SPUtil.getData(app.top(), "bat_allUsers", "WIFI_LOGIN_PD_MD5", ""));
    }

    @Test
    public void offlineLoginTakesOnlyTheRememberedUser() throws Exception {
        app.click(R.id.dialog_choose_link_style_wifi);
        offline();
        login("li", "li123");
        // With no remembered user, an offline login is refused outright.
        assertEquals("WIFI上传连接方式需要在有网络状态下完成初始登录操作", app.toast());
        SPUtil.putData(app.top(), "bat_allUsers", "WIFI_LOGIN_NAME", "li");
        // Writing the two preferences directly gives the offline login a remembered user, so a
        // different password is refused and the matching one is let in.
        SPUtil.putData(app.top(), "bat_allUsers", "WIFI_LOGIN_PD_MD5", "li123");
        login("li", "li124");
        assertEquals("输入的账号或密码错误", app.toast());
        login("li", "li123");
        assertTrue(app.top() instanceof MainActivity);
        // The offline login makes no request to the server.
        assertTrue(app.server.received("wifi/login").isEmpty());
    }

    @Test
    public void mainScreenShowsTheTaskEntryFromTheDatabase() throws Exception {
        app.click(R.id.dialog_choose_link_style_wifi);
        login("li", "li123");
        assertEquals("获取任务", app.text(R.id.tv_task_mgr));
        // Level 0 on the device icon means no machine is set yet.
        assertEquals(0, ((android.widget.ImageView) app.view(R.id.img_more)).getDrawable().getLevel());
        // a current plan in this user's database turns the entry to its detail
        LitePalDBMgr.getInstance().useSpecificDb();
        TaskStatusModel task = new TaskStatusModel();
        task.setPlanCode("P2026001");
        task.setCurrentFlag(1);
        task.save();
        app.relaunch();
        app.click(R.id.dialog_choose_link_style_wifi);
        login("li", "li123");
        assertEquals("任务详情", app.text(R.id.tv_task_mgr));
        assertEquals("P2026001", DataCenter.getInstance().getCurrentPlanCode());
    }

    @Test
    public void guideOpensAndItsBackIconClosesIt() throws Exception {
        app.click(R.id.dialog_choose_link_style_wifi);
        login("li", "li123");
        app.click(R.id.img_toguide);
        assertTrue(app.top() instanceof GuideActivity);
        assertEquals("使用指南", app.text(R.id.toolbar_title_middle));
        app.click(R.id.toolbar_left_image);
        assertTrue(app.top() instanceof MainActivity);
    }
}
