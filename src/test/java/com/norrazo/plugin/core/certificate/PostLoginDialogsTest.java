/*
 * Drives the post-login dialogs through their real views under Robolectric. The dialogs covered
 * are certification with adult and minor outcomes, forced phone binding, the kefu, rebate and
 * notice popup chain, the once-per-day notice rule, and the forgotten-password reset. Each test
 * turns on the switches it needs in the server config and inits again. It then logs in through
 * JYWanLoginModel and enters a sub-account with LoginPresenter.chooseChildAccount, which sets off
 * the dialogs. Repeat taps on one button are separated by pause, since taps within 500 ms are
 * dropped, and awaitToast consumes each toast so the next one can show.
 */
package com.norrazo.plugin.core.certificate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrazo.plugin.R;
import com.norrazo.plugin.SdkTestBase;
import com.norrazo.plugin.core.data.LoginResult;
import com.norrazo.plugin.core.data.QuickLoginParamResult;
import com.norrazo.plugin.core.lib.account.PwdForgetDialog;
import com.norrazo.plugin.core.lib.account.ResetPwdDialog;
import com.norrazo.plugin.core.lib.constant.GameSDKConstant;
import com.norrazo.plugin.core.lib.login.LoginPresenter;
import com.norrazo.plugin.core.lib.login.TokenPresenter;
import com.norrazo.plugin.core.lib.login.model.JYWanLoginModel;
import com.norrazo.plugin.core.lib.user.NoticeWebDialog;
import com.norrazo.plugin.core.lib.user.RebateActivitiesWebDialog;
import com.norrazo.plugin.core.net.JsonCallback;
import com.norrazo.plugin.core.net.NetApi;
import com.norrazo.plugin.windows.BindPhoneDialog;
import com.norrazo.plugin.windows.JYWanExitDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Consumer;

/**
 * After the login: real-name certification, phone binding, the popup chain and password reset.
 */
public class PostLoginDialogsTest extends SdkTestBase {
    /**
     * Shared by all tests so that every account name and phone number is new to the server, which
     * keeps its state for the whole class.
     */
    private static int players;

    /**
     * Stops any TokenPresenter polling so that none of it carries into the next test.
     */
    @After
    public void stopPolling() {
        TokenPresenter.getPresenter().stopSDKPolling();
    }

    /** Turns the named switches of the init config on, then inits again. */
    private void initWith(String... switches) {
        // Each key is set to 1; restoreConfig puts the defaults back after the test.
        for (String key : switches) {
            server.config().addProperty(key, 1);
        }
        init();
    }

    /** Logs in the way a login page does and returns what the sub-account chooser gets. */
    private static LoginResult login(Consumer<JYWanLoginModel> how) {
        JYWanLoginModel model = new JYWanLoginModel();
        // The toast and quick-register data are fetched before logging in, as a login page does.
        model.getLoginToast();
        model.getQuickRegisterData();
        LoginResult[] result = new LoginResult[1];
        // MutableLiveData.observe ignores its owner, so null is accepted.
        model.getLoginListData().observe(null, r -> result[0] = r);
        how.accept(model);
        await(() -> result[0] != null);
        return result[0];
    }

    /** A new account logged in with its password, entering its sub-account. */
    private static void enter() {
        // players is incremented first, so the first account made is player1.
        String account = "player" + ++players;
        server.addAccount(account, "pass123");
        LoginPresenter.chooseChildAccount(login(m -> m.doLoginByAccount(account, "pass123")).getLists().get(0));
    }

    private static String phone() {
        // Eight zero-padded digits after 139 give 11 digits; for players equal to 7 this is
        // 13900000007.
        return String.format("139%08d", ++players);
    }

    private static String url(Dialog d) {
        return ((WebView) d.findViewById(R.id.sdk007_web_view)).getUrl();
    }

    /**
     * Keeps either the response or the error message, so await can wait for text to be set in both
     * cases.
     */
    private static class Answer extends JsonCallback<String> {
        String text;

        @Override
        public void onError(Exception e) {
            text = e.getMessage();
        }

        @Override
        public void onResponse(String response) {
            text = response;
        }
    }

    @Test
    public void realNameLetsAnAdultInAndStopsAMinor() {
        initWith("real_name_auth");
        enter();
        CertificateDialog d = awaitDialog(CertificateDialog.class);
        // The inputs are checked in turn: an empty id card, then a missing name, then a 14-digit
        // id card. pause keeps each repeat tap from being dropped.
        click(d, R.id.btn_platform_realname);
        awaitToast("请填写身份证号");
        type(d, R.id.et_id_card, "110101199001011234");
        pause();
        click(d, R.id.btn_platform_realname);
        awaitToast("请填写真实姓名");
        type(d, R.id.et_name, "张三");
        type(d, R.id.et_id_card, "11010119900101");
        pause();
        click(d, R.id.btn_platform_realname);
        awaitToast("身份证号码格式错误");
        type(d, R.id.et_id_card, "110101199001011234");
        pause();
        click(d, R.id.btn_platform_realname);
        // A valid adult id card lets the login through to the game once, with age status 1, and
        // closes the dialog.
        await(() -> logins.size() == 1);
        assertEquals("1", logins.get(0).getAgeStatus());
        assertFalse(d.isShowing());

        enter();
        CertificateDialog minor = awaitDialog(CertificateDialog.class);
        type(minor, R.id.et_name, "李四");
        // An id card with a 2020 birth date marks a minor: ProhibitPlayDialog replaces the
        // certification and the game hears no second login.
        type(minor, R.id.et_id_card, "11010120200101123X");
        click(minor, R.id.btn_platform_realname);
        ProhibitPlayDialog prohibit = awaitDialog(ProhibitPlayDialog.class);
        assertEquals(1, logins.size());
        assertFalse(minor.isShowing());
        // The exit button of ProhibitPlayDialog finishes the game activity.
        click(prohibit, R.id.sdk007_btn_prohibit_exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void forcedBindingSendsTheCodeBindsAndGoesOnToThePopup() {
        initWith("bind_phone", "kefu_popup_switch");
        QuickLoginParamResult[] param = new QuickLoginParamResult[1];
        // A quick account is fetched and its secret is requested, then the three values are passed
        // to doLoginByQuick, as the quick-login page does.
        NetApi.getQuickLoginParam(new JsonCallback<QuickLoginParamResult>() {
            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onResponse(QuickLoginParamResult response) {
                param[0] = response;
            }
        });
        await(() -> param[0] != null);
        Answer secret = new Answer();
        NetApi.getUserSecret(param[0].getAccount(), secret);
        await(() -> secret.text != null);
        LoginPresenter.chooseChildAccount(login(m -> m.doLoginByQuick(param[0].getAccount(), param[0].getPassword(), secret.text)).getLists().get(0));

        BindPhoneDialog d = awaitDialog(BindPhoneDialog.class);
        // With forced binding on, the game already has the login when BindPhoneDialog appears.
        assertEquals(1, logins.size());
        click(d, R.id.tv_sdk007_verify_code);
        awaitToast("请输入手机号");
        // A seven-digit number fails the phone check.
        type(d, R.id.sdk007_et_bind_phone, "1390000");
        click(d, R.id.tv_sdk007_verify_code);
        awaitToast("请检查手机号码是否正确");
        String phone = phone();
        type(d, R.id.sdk007_et_bind_phone, phone);
        click(d, R.id.tv_sdk007_verify_code);
        awaitToast("请注意查收手机验证码");
        // After a successful send, the code button is disabled while its count-down runs.
        assertFalse(d.findViewById(R.id.tv_sdk007_verify_code).isEnabled());
        String code = server.lastCode(phone);
        // Only the first digit is changed, so the code is certainly wrong: a leading 0 becomes 1
        // and any other digit becomes 0, so 123456 becomes 023456.
        type(d, R.id.sdk007_et_verify_code, code.startsWith("0") ? "1" + code.substring(1) : "0" + code.substring(1));
        click(d, R.id.sdk007_tv_bind_phone);
        awaitToast("验证码错误");
        type(d, R.id.sdk007_et_verify_code, code);
        pause();
        click(d, R.id.sdk007_tv_bind_phone);
        // A successful bind sets isPhoneBind, and the chain goes on to the kefu popup that
        // kefu_popup_switch turned on.
        awaitToast("绑定成功");
        assertTrue(GameSDKConstant.isPhoneBind);
        assertNotNull(awaitDialog(KefuPopupDialog.class));
    }

    @Test
    public void popupChainShowsKefuThenActivitiesThenTheNotice() {
        initWith("kefu_popup_switch", "notice_switch", "notice_nums");
        enter();
        KefuPopupDialog kefu = awaitDialog(KefuPopupDialog.class);
        assertEquals("客服QQ：10001", ((TextView) kefu.findViewById(R.id.sdk007_kefu_popup_remark)).getText().toString());
        ImageView image = kefu.findViewById(R.id.sdk007_kefu_popup_qrcode);
        // The QR image loads asynchronously, so the test waits for a drawable.
        await(() -> image.getDrawable() != null);
        // Closing each popup opens the next one, and each web dialog loads exactly the url from
        // the server config.
        click(kefu, R.id.sdk007_kefu_popup_close);
        RebateActivitiesWebDialog rebate = awaitDialog(RebateActivitiesWebDialog.class);
        assertEquals(server.config().get("activity_notice").getAsString(), url(rebate));
        click(rebate, R.id.sdk007_web_close);
        NoticeWebDialog notice = awaitDialog(NoticeWebDialog.class);
        assertEquals(server.config().get("notice_url").getAsString(), url(notice));
    }

    @Test
    public void noticeShowsOncePerDayPerUrlUnlessFromTheFloatBall() {
        initWith("notice_switch", "notice_nums");
        // The rebate dialog is opened with true, and after it closes nothing is showing, so no
        // notice follows it.
        CertificateManager.showRebateActivitiesDialog(activity, true);
        click(awaitDialog(RebateActivitiesWebDialog.class), R.id.sdk007_web_close);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        CertificateManager.showNoticeDialog(activity, false);
        click(awaitDialog(NoticeWebDialog.class), R.id.sdk007_web_close);
        // With false, a second notice for the same url on the same day is not shown.
        CertificateManager.showNoticeDialog(activity, false);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With true, the notice shows again despite the earlier showing that day.
        CertificateManager.showNoticeDialog(activity, true);
        click(awaitDialog(NoticeWebDialog.class), R.id.sdk007_web_close);
        // A changed url counts as a new notice, so it shows again on the same day and loads the
        // new url.
        GameSDKConstant.NoticeUrl += "?v=2";
        CertificateManager.showNoticeDialog(activity, false);
        assertEquals(GameSDKConstant.NoticeUrl, url(awaitDialog(NoticeWebDialog.class)));
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCodeAndTheNewOneLogsIn() {
        String phone = phone();
        Answer sms = new Answer();
        NetApi.sendSMS(phone, sms);
        await(() -> sms.text != null);
        // The first SMS login creates the account whose password is then reset; the phone number
        // also serves as its account name.
        login(m -> m.doLoginByPhone(phone, server.lastCode(phone)));

        PwdForgetDialog forget = new PwdForgetDialog(activity);
        forget.show();
        type(forget, R.id.sdk007_forget_username, phone);
        type(forget, R.id.sdk007_forget_phone, phone);
        click(forget, R.id.tv_sdk007_verify_code);
        awaitToast("验证码发送成功");
        assertFalse(forget.findViewById(R.id.tv_sdk007_verify_code).isEnabled());
        type(forget, R.id.sdk007_forget_verify_code, server.lastCode(phone));
        // Next with the correct code replaces PwdForgetDialog with ResetPwdDialog.
        click(forget, R.id.sdk007_btn_next);
        ResetPwdDialog reset = awaitDialog(ResetPwdDialog.class);
        assertFalse(forget.isShowing());
        // Back asks for confirmation through JYWanExitDialog; cancel closes only that prompt and
        // leaves the reset dialog open.
        click(reset, R.id.sdk007_btn_tv_back);
        click(awaitDialog(JYWanExitDialog.class), R.id.sdk007_btn_exit_cancel);
        assertTrue(reset.isShowing());
        type(reset, R.id.et_sdk007_reset_pwd_first, "newpass1");
        type(reset, R.id.et_sdk007_reset_pwd_second, "newpass2");
        click(reset, R.id.sdk007_btn_confirm);
        awaitToast("两次密码不相同");
        // A five-character password fails the length check even though both entries match.
        type(reset, R.id.et_sdk007_reset_pwd_first, "new12");
        type(reset, R.id.et_sdk007_reset_pwd_second, "new12");
        pause();
        click(reset, R.id.sdk007_btn_confirm);
        awaitToast("账号密码应该长度应该大于6位");
        type(reset, R.id.et_sdk007_reset_pwd_first, "newpass1");
        type(reset, R.id.et_sdk007_reset_pwd_second, "newpass1");
        pause();
        click(reset, R.id.sdk007_btn_confirm);
        // A successful reset closes the dialog, and the new password then logs in to the same
        // account.
        await(() -> !reset.isShowing());
        assertEquals(phone, login(m -> m.doLoginByAccount(phone, "newpass1")).getUserInfo().getAccount());
    }
}
