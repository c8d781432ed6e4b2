/*
 * Exercises SDK init and the NetApi and JYWanLoginModel requests against the SdkServer that
 * SdkTestBase runs. Init must copy the server's config switches into SDK007Plugin and
 * GameSDKConstant. Logins must refuse short input and a wrong password with toast messages, and a
 * connection failure must reach onError. For a phone that logs in twice, isReg must reach the game
 * only on the first login. The model's results and toasts arrive through postValue on the main
 * looper, so they are gathered in lists that await polls while it idles the looper.
 */
package com.norrazo.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.norrazo.plugin.api.SDK007Plugin;
import com.norrazo.plugin.core.data.InItResult;
import com.norrazo.plugin.core.data.LoginResult;
import com.norrazo.plugin.core.lib.constant.GameSDKConstant;
import com.norrazo.plugin.core.lib.login.LoginPresenter;
import com.norrazo.plugin.core.lib.login.model.JYWanLoginModel;
import com.norrazo.plugin.core.net.JsonCallback;
import com.norrazo.plugin.core.net.NetApi;
import com.norrazo.plugin.libs.framework.viewmodel.ViewModelProvider;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Init, and the rules of the requests and logins beneath the login pages, against the stand-in
 * server.
 */
public class NetworkTest extends SdkTestBase {
    /**
     * Filled by the observers that model() attaches; they grow only while await or idle runs the
     * main looper.
     */
    private final List<LoginResult> results = new ArrayList<>();
    private final List<String> toasts = new ArrayList<>();

    /**
     * Each call builds a new model through ViewModelProvider and routes its login results and
     * toasts into the shared lists.
     */
    private JYWanLoginModel model() {
        JYWanLoginModel model = new ViewModelProvider(this).get(JYWanLoginModel.class);
        model.getLoginListData().observe(this, results::add);
        model.getLoginToast().observe(this, toasts::add);
        return model;
    }

    @Test
    public void initAppliesTheServersConfig() {
        // Switches are sent as 1 and turned on by a second init; restoreConfig in SdkTestBase puts
        // the default config back after the test.
        server.config().addProperty("company_id", "5");
        server.config().addProperty("real_name_auth", 1);
        server.config().addProperty("bind_phone", 1);
        server.config().addProperty("notice_switch", 1);
        server.config().addProperty("notice_nums", 2);
        server.config().addProperty("kefu_popup_switch", 1);
        server.config().addProperty("is_low_game", 1);
        init();
        assertEquals("5", SDK007Plugin.company_id);
        assertTrue(GameSDKConstant.isCertificate);
        assertTrue(GameSDKConstant.isForceBindPhone);
        assertTrue(GameSDKConstant.NoticeSwitch);
        // A notice_nums of 2 still comes out as a true flag.
        assertTrue(GameSDKConstant.NOTICE_NUMS);
        assertTrue(GameSDKConstant.KEFU_POPUP_SWITCH);
        // The remark and the page urls are not set here, so the expected values come from the
        // server's default config.
        assertEquals("客服QQ：10001", GameSDKConstant.KEFU_POPUP_REMARK);
        assertTrue(GameSDKConstant.NoticeUrl.endsWith("/pages/notice"));
        assertTrue(GameSDKConstant.ACTIVITY_NOTICE.endsWith("/pages/activity"));
        assertTrue(GameSDKConstant.app_download_url.endsWith("/pages/box"));
        assertEquals(1, GameSDKConstant.is_low_game);
    }

    @Test
    public void shortInputAndAWrongPasswordAreRefusedWithTheirMessages() {
        server.addAccount("player01", "secret1");
        JYWanLoginModel model = model();
        // Both requests go out before waiting: the short account is refused with the length
        // message, then the server refuses the wrong password, so the toasts come in this order
        // and no login result arrives.
        model.doLoginByAccount("abc", "secret1");
        model.doLoginByAccount("player01", "wrong1");
        await(() -> toasts.size() == 2);
        assertEquals("账号密码应该长度应该大于6位", toasts.get(0));
        assertEquals("账号或密码错误", toasts.get(1));
        assertTrue(results.isEmpty());
    }

    @Test
    public void networkFailureReachesOnErrorWithAMessage() {
        List<Exception> errors = new ArrayList<>();
        // Nothing is expected to answer on port 1 of the loopback address, so the callback gets an
        // IOException with a message instead of a response.
        NetApi.init("http://127.0.0.1:1/sdk/init", new JsonCallback<InItResult>() {
            @Override
            public void onError(Exception e) {
                errors.add(e);
            }

            @Override
            public void onResponse(InItResult response) {
            }
        });
        await(() -> errors.size() == 1);
        assertTrue(errors.get(0) instanceof IOException);
        assertNotNull(errors.get(0).getMessage());
    }

    @Test
    public void registrationIsReportedOnceToTheGame() {
        JYWanLoginModel model = model();
        // The same phone logs in twice; sent records the toast count first, so each round waits
        // for its own send-SMS toast before it reads the server's latest code.
        for (int i = 1; i <= 2; i++) {
            int sent = toasts.size();
            model.sendSMS("13800138002");
            await(() -> toasts.size() > sent);
            model.doLoginByPhone("13800138002", server.lastCode("13800138002"));
            int n = i;
            await(() -> results.size() == n);
            // Entering the first sub-account is what reports the login to the game listener, which
            // adds it to logins.
            LoginPresenter.chooseChildAccount(results.get(i - 1).getLists().get(0));
            await(() -> logins.size() == n);
        }
        // Only the first login, the one that created the account, is flagged as a registration.
        assertTrue(logins.get(0).isReg());
        assertFalse(logins.get(1).isReg());
    }
}
