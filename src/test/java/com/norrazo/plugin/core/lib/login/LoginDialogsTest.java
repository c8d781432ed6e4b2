/*
 * Drives the login flow through the public SDK007Plugin calls and taps on real views. The tests
 * check what the game receives in logins and logouts, and which dialog is on top. Accounts are
 * added to the server, which lives for the whole class, so names come from a static counter and
 * never clash. Taps on the same button within 500 ms are dropped as repeats, so pause() comes
 * before a second tap. Tests that change server.config() call init() again so the SDK reads the
 * change.
 */
package com.norrazo.plugin.core.lib.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norrazo.plugin.R;
import com.norrazo.plugin.SdkTestBase;
import com.norrazo.plugin.api.SDK007Plugin;
import com.norrazo.plugin.core.certificate.KefuPopupDialog;
import com.norrazo.plugin.core.data.JYWanToken;
import com.norrazo.plugin.core.lib.account.PwdForgetDialog;
import com.norrazo.plugin.core.lib.game.JYLoginManager;
import com.norrazo.plugin.core.lib.user.NoticeWebDialog;
import com.norrazo.plugin.core.lib.user.RebateActivitiesWebDialog;
import com.norrazo.plugin.core.lib.utils.SharedPreferencesUtils;
import com.norrazo.plugin.core.net.JsonCallback;
import com.norrazo.plugin.core.net.NetApi;
import com.norrazo.plugin.windows.BindPhoneDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The login screens as a player meets them: the login dialog's pages, auto-login, sub-accounts,
 * the float ball, logout and token expiry.
 */
public class LoginDialogsTest extends SdkTestBase {
    /**
     * Static, since the server keeps the accounts of earlier tests; after passwordLogin it is the
     * number of the newest account, which the welcome assertions use.
     */
    private static int players;
    /**
     * Kept by passwordLogin, so a test can later assert that the login dialog has closed.
     */
    private GameLoginDialog loginDialog;

    /**
     * Stops the token polling after each test, so one test's polling does not run on into the
     * next.
     */
    @After
    public void stopPolling() {
        TokenPresenter.getPresenter().stopSDKPolling();
    }

    private GameLoginDialog open() {
        SDK007Plugin.login();
        return awaitDialog(GameLoginDialog.class);
    }

    /**
     * The agreement checkbox is the privacy view's first child; each login tap in these tests
     * comes after ticking it.
     */
    private static void agree(Dialog d) {
        ((CheckBox) ((ViewGroup) d.findViewById(R.id.sdk007_privacyView)).getChildAt(0)).setChecked(true);
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Builds the row view for index i from the list's adapter and reads the sub-account name shown
     * in it.
     */
    private static String row(AccountChooseDialog c, int i) {
        ListView list = c.findViewById(R.id.rv_account_list);
        return text(list.getAdapter().getView(i, null, list), R.id.tv_mch_small_account);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** A new account logged in on the 账密登录 page. */
    private AccountChooseDialog passwordLogin() {
        // The account is added on the server first, so the password typed below is accepted.
        String account = "player" + (++players);
        server.addAccount(account, "pass123");
        GameLoginDialog d = loginDialog = open();
        click(d, R.id.sdk007_username_login);
        agree(d);
        type(d, R.id.edt_sdk007_login_phone, account);
        type(d, R.id.edt_sdk007_login_verify, "pass123");
        click(d, R.id.btn_platform_login);
        return awaitDialog(AccountChooseDialog.class);
    }

    /** Taps the first sub-account and waits for the game's onLogin. */
    private void enter(AccountChooseDialog c) {
        // Counting beforehand lets await wait for this login's callback even when earlier logins
        // are already in the list.
        int before = logins.size();
        ListView list = c.findViewById(R.id.rv_account_list);
        // A row view built straight from the adapter still carries the row's click handler, so
        // clicking it enters that sub-account.
        list.getAdapter().getView(0, null, list).performClick();
        await(() -> logins.size() > before);
    }

    private void loggedIn() {
        enter(passwordLogin());
    }

    private View ball() {
        return activity.findViewById(R.id.sdk007_float_ball);
    }

    private void clickInActivity(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    @Test
    public void loginOpensTheLoginDialogThenAutoLoginOnceLoggedIn() {
        // The phone page is selected by default. The box page has no switch-type control. After
        // one login, login() shows the auto-login dialog, which greets the last account.
        GameLoginDialog d = open();
        assertTrue(d.findViewById(R.id.sdk007_phone_login).isSelected());
        assertNotNull(d.findViewById(R.id.tv_sdk007_login_register));
        click(d, R.id.sdk007_app_login);
        assertTrue(d.findViewById(R.id.sdk007_app_login).isSelected());
        assertNotNull(d.findViewById(R.id.sdk007_quicklogin_icon));
        assertNull(d.findViewById(R.id.tv_change_type));
        assertFalse(d.findViewById(R.id.sdk007_phone_login).isSelected());
        d.dismiss();
        loggedIn();
        SDK007Plugin.login();
        // Read at once, without await, so the welcome dialog must already be on top when login()
        // returns.
        assertEquals("欢迎回来，player" + players, text(latest(AutoLoginDialog.class), R.id.sdk007_tv_welcome));
    }

    @Test
    public void phoneCodeButtonChecksTheNumberThenLogsIn() {
        // Tries the code button with an empty, a short and a valid number. Each toast is awaited
        // and reset, so the next one can be read.
        GameLoginDialog d = open();
        agree(d);
        click(d, R.id.tv_sdk007_verify_code);
        awaitToast("请输入手机号");
        type(d, R.id.edt_sdk007_login_phone, "1380013");
        click(d, R.id.tv_sdk007_verify_code);
        awaitToast("请检查手机号码是否正确");
        type(d, R.id.edt_sdk007_login_phone, "13900139001");
        click(d, R.id.tv_sdk007_verify_code);
        awaitToast("验证码发送成功");
        assertFalse(d.findViewById(R.id.tv_sdk007_verify_code).isEnabled());
        // The code the server issued; the wrong code typed first is picked to differ from it.
        String code = server.lastCode("13900139001");
        type(d, R.id.edt_sdk007_login_verify, code.equals("111111") ? "222222" : "111111");
        click(d, R.id.btn_platform_login);
        awaitToast("验证码错误");
        // The login button was tapped moments ago, so without this pause the next tap would be
        // dropped.
        pause();
        type(d, R.id.edt_sdk007_login_verify, code);
        click(d, R.id.btn_platform_login);
        AccountChooseDialog c = awaitDialog(AccountChooseDialog.class);
        // A new phone account's first sub-account is named 小号1. The save-account panel stays
        // hidden for this login.
        assertEquals("小号1", row(c, 0));
        assertEquals(View.GONE, c.findViewById(R.id.sdk007_saveAlbum).getVisibility());
    }

    @Test
    public void passwordPageChecksInputTogglesTheEyeAndLogsIn() {
        GameLoginDialog d = open();
        click(d, R.id.sdk007_username_login);
        assertTrue(d.findViewById(R.id.sdk007_username_login).isSelected());
        agree(d);
        click(d, R.id.btn_platform_login);
        awaitToast("账号密码不能为空");
        EditText pwd = d.findViewById(R.id.edt_sdk007_login_verify);
        // A null transformation means the password shows as plain text, so two taps must bring the
        // masking back.
        click(d, R.id.iv_sdk007_login_pwd_eye);
        assertNull(pwd.getTransformationMethod());
        click(d, R.id.iv_sdk007_login_pwd_eye);
        assertNotNull(pwd.getTransformationMethod());
        d.dismiss();
        AccountChooseDialog c = passwordLogin();
        assertEquals("欢迎player" + players, text(c, R.id.sdk007_shuoming));
    }

    @Test
    public void company5KeepsAHistoryDropdownThatFillsAndDeletes() {
        server.config().addProperty("company_id", "5");
        init();
        // Closing the chooser without entering still saves the login. The next login() shows the
        // auto-login dialog, whose switch button opens the login dialog again.
        passwordLogin().dismiss();
        SDK007Plugin.login();
        click(latest(AutoLoginDialog.class), R.id.sdk007_btn_switch_account);
        GameLoginDialog d = latest(GameLoginDialog.class);
        click(d, R.id.sdk007_username_login);
        EditText account = d.findViewById(R.id.edt_sdk007_login_phone);
        account.setText("");
        // An ACTION_UP at the field's right edge (x = width - 1, y = 1) lands on the end drawable
        // and opens the history popup.
        account.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, account.getWidth() - 1, 1, 0));
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.lv_history_account);
        // Choosing entry 0 fills in both the saved account and its password.
        list.performItemClick(null, 0, 0);
        assertEquals("player" + players, account.getText().toString());
        assertEquals("pass123", text(d, R.id.edt_sdk007_login_verify));
        account.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, account.getWidth() - 1, 1, 0));
        list = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_history_account);
        // Deleting the only entry empties the stored history and removes the drop-down drawable
        // from the field.
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_history_delete).performClick();
        assertTrue(SharedPreferencesUtils.getInstance().getHistoryAccountList(activity).isEmpty());
        assertNull(account.getCompoundDrawables()[2]);
    }

    @Test
    public void oneClickRegisterSlidesInAndShowsTheSavePanel() {
        // With bind_phone 1 the phone-binding dialog must follow once the new account enters the
        // game.
        server.config().addProperty("bind_phone", 1);
        init();
        GameLoginDialog d = open();
        click(d, R.id.sdk007_username_login);
        // On the password page this control switches to one-click register. The generated account
        // arrives from the server later, hence the await.
        click(d, R.id.tv_change_type);
        await(() -> text(d, R.id.edt_sdk007_login_phone2).length() > 0);
        assertEquals("账号注册", text(d, R.id.sdk007_username_login));
        String account = text(d, R.id.edt_sdk007_login_phone2);
        agree(d);
        click(d, R.id.btn_platform_login);
        SlidingVerificationDialog s = awaitDialog(SlidingVerificationDialog.class);
        SeekBar bar = s.findViewById(R.id.sdk007_sliding_verification_seekbar);
        // A slide to 60 is not accepted and snaps back to 0; a full slide to 100 passes. The
        // looper clock then moves on 300 ms, so delayed work after the slide runs.
        bar.setProgress(60);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(0, bar.getProgress());
        bar.setProgress(100);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        AccountChooseDialog c = awaitDialog(AccountChooseDialog.class);
        assertEquals("账号：" + account, text(c, R.id.sdk007_saveAlbum_username));
        // Waits until the save panel's button shows its countdown, then taps it, which hides the
        // panel.
        await(() -> text(c, R.id.sdk007_saveAlbum_goNextBtn).contains("（4）"));
        click(c, R.id.sdk007_saveAlbum_goNextBtn);
        assertEquals(View.GONE, c.findViewById(R.id.sdk007_saveAlbum).getVisibility());
        enter(c);
        // isReg is true here because this login registered the account.
        assertTrue(logins.get(0).isReg());
        awaitDialog(BindPhoneDialog.class);
    }

    @Test
    public void lowGamePhonePageTogglesModesAndLogsInEachWay() {
        // is_low_game 1 gives the phone page a mode switch: in password mode the code button reads
        // 忘记密码 and opens the reset dialog; in code mode it sends a code.
        server.config().addProperty("is_low_game", 1);
        init();
        String account = "player" + (++players);
        server.addAccount(account, "pass123");
        GameLoginDialog d = open();
        agree(d);
        click(d, R.id.tv_change_type);
        assertEquals("忘记密码", text(d, R.id.tv_sdk007_verify_code));
        click(d, R.id.tv_sdk007_verify_code);
        awaitDialog(PwdForgetDialog.class).dismiss();
        type(d, R.id.edt_sdk007_login_phone, account);
        type(d, R.id.edt_sdk007_login_verify, "pass123");
        click(d, R.id.btn_platform_login);
        awaitDialog(AccountChooseDialog.class).dismiss();
        click(d, R.id.tv_change_type);
        assertEquals("获取验证码", text(d, R.id.tv_sdk007_verify_code));
        type(d, R.id.edt_sdk007_login_phone, "13900139002");
        click(d, R.id.tv_sdk007_verify_code);
        awaitToast("验证码发送成功");
        type(d, R.id.edt_sdk007_login_verify, server.lastCode("13900139002"));
        // Keeps the login tap from falling within 500 ms of the one before it.
        pause();
        click(d, R.id.btn_platform_login);
        assertEquals("欢迎13900139002", text(awaitDialog(AccountChooseDialog.class), R.id.sdk007_shuoming));
    }

    @Test
    public void boxLoginOpensTheBoxOrItsPageAndTheReturnIntentLogsIn() {
        GameLoginDialog d = open();
        click(d, R.id.sdk007_app_login);
        agree(d);
        click(d, R.id.btn_platform_login);
        // The box app is not installed yet, so the tap opens app_download_url from the init
        // result. Once the package is installed, the same tap opens the box's login link instead.
        assertEquals(NetApi.getInItResult().getApp_download_url(), shadowOf(activity).getNextStartedActivity().getDataString());
        PackageInfo box = new PackageInfo();
        box.packageName = "com.sydd.sy";
        shadowOf(activity.getPackageManager()).installPackage(box);
        pause();
        click(d, R.id.btn_platform_login);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("sydd://com.sydd.sy/login"));
        String[] token = new String[1];
        String account = "player" + (++players);
        server.addAccount(account, "pass123");
        // The sdk_token that the box app would send back is obtained here by a password login,
        // then passed to onNewIntent along with a hezi_token.
        NetApi.loginByPwd(account, "pass123", new JsonCallback<JYWanToken>() {
            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onResponse(JYWanToken response) {
                token[0] = response.getToken();
            }
        });
        await(() -> token[0] != null);
        SDK007Plugin.onNewIntent(new Intent().putExtra("sdk_token", token[0]).putExtra("hezi_token", "box"));
        assertEquals("欢迎" + account, text(awaitDialog(AccountChooseDialog.class), R.id.sdk007_shuoming));
    }

    @Test
    public void autoLoginEntersTheChooserOrSwitchesOrFallsBack() {
        // Auto-login goes on to the chooser, and its back button returns to the login dialog. The
        // switch button stops auto-login. After the server expires tokens, login() toasts token失效
        // and falls back to the login dialog.
        loggedIn();
        SDK007Plugin.login();
        assertNotNull(latest(AutoLoginDialog.class));
        click(awaitDialog(AccountChooseDialog.class), R.id.sdk007_btn_tv_back);
        awaitDialog(GameLoginDialog.class).dismiss();
        SDK007Plugin.login();
        click(latest(AutoLoginDialog.class), R.id.sdk007_btn_switch_account);
        GameLoginDialog d = latest(GameLoginDialog.class);
        pause();
        // Half a second later the same login dialog is still on top, so auto-login did not carry
        // on after the switch.
        assertSame(d, latest(GameLoginDialog.class));
        d.dismiss();
        server.expireTokens();
        SDK007Plugin.login();
        awaitToast("token失效");
        awaitDialog(GameLoginDialog.class);
    }

    @Test
    public void enteringASubAccountReportsTheLoginAndStartsThePlay() {
        server.config().addProperty("kefu_popup_switch", 1);
        init();
        AccountChooseDialog c = passwordLogin();
        enter(c);
        // onLogin carries code 1, a numeric user id, the login token, the sub-account token as
        // auth, age status "0", and isReg false for an existing account. Both dialogs must then be
        // closed and the float ball shown. The service popup follows because kefu_popup_switch was
        // set to 1.
        assertEquals(1, logins.get(0).getResultCode());
        assertTrue(logins.get(0).getUserId().matches("\\d+"));
        assertEquals(JYLoginManager.getLoginToken(), logins.get(0).getToken());
        assertEquals(JYLoginManager.getSmallToken(), logins.get(0).getAuth());
        assertEquals("0", logins.get(0).getAgeStatus());
        assertFalse(logins.get(0).isReg());
        assertFalse(c.isShowing() || loginDialog.isShowing());
        assertTrue(ball().isShown());
        awaitDialog(KefuPopupDialog.class);
    }

    @Test
    public void addingASubAccountListsItAndAnEmptyNameIsRefused() {
        AccountChooseDialog c = passwordLogin();
        click(c, R.id.sdk007_btn_tv_add_account);
        AddAccountDialog add = awaitDialog(AddAccountDialog.class);
        // An empty name is refused with a toast. The second tap needs the pause to get through.
        click(add, R.id.sdk007_btn_add_ok);
        awaitToast("请输入小号名称");
        type(add, R.id.sdk007_edt_nickname, "战士");
        pause();
        click(add, R.id.sdk007_btn_add_ok);
        ListView list = c.findViewById(R.id.rv_account_list);
        // The new sub-account is appended at index 1 once the server answers, and the add dialog
        // closes.
        await(() -> list.getAdapter().getCount() == 2);
        assertFalse(add.isShowing());
        assertEquals("战士", row(c, 1));
    }

    @Test
    public void subAccountTipsOpenAndClose() {
        AccountChooseDialog c = passwordLogin();
        click(c, R.id.sdk007_small_account_tips);
        AccountChooseTipsDialog tips = awaitDialog(AccountChooseTipsDialog.class);
        click(tips, R.id.sdk007_btn_tips_close);
        assertFalse(tips.isShowing());
    }

    @Test
    public void logoutTellsTheGameAndTheNextLoginAsksAgain() {
        // With no login, logout only toasts and the game gets no onLogout. After a login, the game
        // gets code 1 and 注销成功, the ball hides, and the next login() asks again through the login
        // dialog.
        SDK007Plugin.logout();
        awaitToast("没有登录，注销失败");
        loggedIn();
        SDK007Plugin.logout();
        await(() -> logouts.size() == 1);
        assertEquals(1, logouts.get(0).getResultCode());
        assertEquals("注销成功", logouts.get(0).getResultMsg());
        assertFalse(ball().isShown());
        open();
    }

    @Test
    public void floatBallMenuOpensNoticeAndActivities() {
        loggedIn();
        // A tap on the ball opens its menu; the notice and activity items each open their web
        // dialog.
        clickInActivity(R.id.sdk007_float_ball);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sdk007_float_menu).getVisibility());
        clickInActivity(R.id.sdk007_float_notice);
        awaitDialog(NoticeWebDialog.class).dismiss();
        clickInActivity(R.id.sdk007_float_activity);
        awaitDialog(RebateActivitiesWebDialog.class);
    }

    @Test
    public void switchingSubAccountLogsOutThenInAgain() {
        loggedIn();
        clickInActivity(R.id.sdk007_float_ball);
        // Switching reports onLogout with 切换小号 before any choice is made, and hides the ball.
        // Picking a sub-account reports a second onLogin with the same user id and shows the ball
        // again.
        clickInActivity(R.id.sdk007_float_change);
        assertEquals("切换小号", logouts.get(0).getResultMsg());
        assertFalse(ball().isShown());
        ChangeChildLoginDialog change = awaitDialog(ChangeChildLoginDialog.class);
        assertEquals("当前小号：小号1", text(change, R.id.sdk007_tv_current_child));
        ListView list = change.findViewById(R.id.sdk007_lv_child_list);
        list.performItemClick(null, 0, 0);
        await(() -> logins.size() == 2);
        assertEquals(logins.get(0).getUserId(), logins.get(1).getUserId());
        assertTrue(ball().isShown());
    }

    @Test
    public void anExpiredTokenEndsTheLogin() {
        // With user_report_time at 1, expiring the tokens is noticed while the notice dialog is
        // open. The game gets onLogout with token失效, and the dialog and the ball are closed.
        server.config().addProperty("user_report_time", 1);
        init();
        loggedIn();
        clickInActivity(R.id.sdk007_float_ball);
        clickInActivity(R.id.sdk007_float_notice);
        NoticeWebDialog notice = awaitDialog(NoticeWebDialog.class);
        // No SDK call follows, so the SDK has to notice the expiry by polling, which stopPolling
        // ends after the test.
        server.expireTokens();
        await(() -> logouts.size() == 1);
        assertEquals("token失效", logouts.get(0).getResultMsg());
        assertFalse(notice.isShowing());
        assertFalse(ball().isShown());
    }
}
