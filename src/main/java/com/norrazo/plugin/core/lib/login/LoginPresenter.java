/*
 * Drives the player login lifecycle by deciding between the auto-login and full login dialogs,
 * logging out through the server, and handling sub-account selection, sub-account switching and
 * token expiry. Shared static flags in GameSDKConstant, the persisted logout flag in
 * SharedPreferencesUtils and the token polling in TokenPresenter tie these paths together. Each
 * path toggles them in a set order so that the game receives matching login and logout callbacks.
 * The Observable helpers fetch the user info and the sub-account list into JYLoginManager.
 * chooseChildAccount then relies on that stored state to finish the login.
 */
package com.norrazo.plugin.core.lib.login;

import android.app.Activity;
import android.text.TextUtils;

import com.norrazo.plugin.core.api.CPCallback;
import com.norrazo.plugin.core.api.SDK007;
import com.norrazo.plugin.core.certificate.CertificateManager;
import com.norrazo.plugin.core.cp.LogoutResult;
import com.norrazo.plugin.core.cp.UserResult;
import com.norrazo.plugin.core.data.JYUserInfo;
import com.norrazo.plugin.core.data.JYWanToken;
import com.norrazo.plugin.core.data.LoginResult;
import com.norrazo.plugin.core.data.SmallLists;
import com.norrazo.plugin.core.data.SmallRole;
import com.norrazo.plugin.core.data.SmallUserResult;
import com.norrazo.plugin.core.lib.bean.UserInfo;
import com.norrazo.plugin.core.lib.constant.GameSDKConstant;
import com.norrazo.plugin.core.lib.floatView.FloatViewManager;
import com.norrazo.plugin.core.lib.game.JYLoginManager;
import com.norrazo.plugin.core.lib.game.PlayerAccountManager;
import com.norrazo.plugin.core.lib.utils.Log91;
import com.norrazo.plugin.core.lib.utils.SharedPreferencesUtils;
import com.norrazo.plugin.core.lib.utils.ToastUtil;
import com.norrazo.plugin.core.net.JsonCallback;
import com.norrazo.plugin.core.net.NetApi;
import com.norrazo.plugin.libs.event.bean.DismissDialog;
import com.norrazo.plugin.libs.event.bean.PopChangeChild;
import com.norrazo.plugin.libs.event.bean.UserLogin;
import com.suny.io.reactivex.rxjava3.core.Observable;
import com.suny.io.reactivex.rxjava3.core.ObservableEmitter;
import com.suny.io.reactivex.rxjava3.core.ObservableOnSubscribe;
import com.suny.io.reactivex.rxjava3.core.ObservableSource;

import org.greenrobot.eventbus.EventBus;

/**
 * hezi presenter/model
 */

public class LoginPresenter {

    /**
     * Lazily created shared instance used by the instance methods doLogin and doLogout; the other
     * entry points are static.
     */
    private static LoginPresenter loginPresenter;

    public static LoginPresenter instance() {
        if (loginPresenter == null) {
            loginPresenter = new LoginPresenter();
        }
        return loginPresenter;
    }

    public boolean isLogin() {
        return false;
    }

    //登录
    public void doLogin(Activity activity) {

        // Marks a login as in progress before any dialog opens; the chooseChildAccount error path
        // and doLogout reset it to false.
        GameSDKConstant.isLogining = true;

        //判断是否三方登陆
        SharedPreferencesUtils.getInstance().getIsThreeLogin(activity);
        boolean isAutoLogin = SharedPreferencesUtils.getInstance().getAutoLogin(activity);
        boolean isLogout = SharedPreferencesUtils.getInstance().getIsLogout(activity);

        // The stored last login type decides which saved credential pair must exist; any value
        // other than 2 is treated as an account and password login.
        int loginType = SharedPreferencesUtils.getInstance().getLastLoginType(activity);
        boolean isHasAccount;
        if (loginType == 2) {//上次登陆类型为手机验证码登陆
            isHasAccount = !TextUtils.isEmpty(PlayerAccountManager.getPhone(activity))
                    && !TextUtils.isEmpty(PlayerAccountManager.getPhoneToken(activity));
        } else {//上次登陆类型为账号密码登陆
            isHasAccount = !TextUtils.isEmpty(PlayerAccountManager.getUsername(activity))
                    && !TextUtils.isEmpty(PlayerAccountManager.getUsernameToken(activity));
        }

        // Auto-login needs all three conditions, so a logout (doLogout, popChangeChild or
        // TokenInvalid2Login set the logout flag) forces the full login dialog until a later
        // successful sub-account login clears the flag again.
        if (isAutoLogin && !isLogout && isHasAccount) {
            AutoLoginDialog.showAutoDialog(activity);
        } else {
            GameLoginDialog.showLoginDialog(activity);
        }
    }

    //退出登录
    public void doLogout(Activity activity) {
        // Without a login token there is nothing to log out, so the request is never sent and the
        // player only sees a toast.
        if (TextUtils.isEmpty(JYLoginManager.getLoginToken())) {
            ToastUtil.makeText(activity, "没有登录，注销失败");
            return;
        }
        // All local teardown happens only after the server confirms; on error the player sees why
        // and the local login state stays as it was.
        NetApi.logout(JYLoginManager.getLoginToken(), new JsonCallback<String>() {
            @Override
            public void onError(Exception e) {
                Log91.d("注销失败：" + e.getMessage());
                ToastUtil.makeText(activity, "注销失败：" + e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                //关闭轮询
                GameSDKConstant.isLogining = false;
                GameSDKConstant.isLogin = false;
                TokenPresenter.getPresenter().stopSDKPolling();
                //关闭客服弹窗
                CertificateManager.dismissKefuPopupDialog(activity);
                FloatViewManager.getInstance(activity).hide();
                // Persisting the logout flag blocks the next doLogin from choosing the auto-login
                // dialog.
                SharedPreferencesUtils.getInstance().setIsLogout(activity, true);
                CPCallback.onLogoutListener(new LogoutResult(1, "注销成功"));
            }
        });
    }

    //获取会有用户信息
    public static Observable<Boolean> getUserInfo(JYWanToken token) {
        // Emits true once the user info for the token has been stored; an empty token or a request
        // failure goes to onError instead.
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Throwable {
                if (!TextUtils.isEmpty(token.getToken())) {
                    NetApi.get007UserInfo(token.getToken(), new JsonCallback<JYUserInfo>() {
                        @Override
                        public void onError(Exception e) {
                            Log91.d("登录失败：" + e.getMessage());
                            emitter.onError(e);
                        }

                        @Override
                        public void onResponse(JYUserInfo info) {
                            // Besides the user info, this also stores the hezi token and whether a
                            // phone is bound; chooseChildAccount later reads isPhoneBind to decide
                            // on the bind-phone dialog.
                            JYLoginManager.setUserInfo(info);
                            GameSDKConstant.APP_Token = token.getHezi_token();
                            GameSDKConstant.isPhoneBind =  !TextUtils.isEmpty(info.getPhone());
                            emitter.onNext(true);
                        }
                    });
                } else {
                    emitter.onError(new Exception("token获取失败"));
                }
            }
        });
    }

    //获取小号列表
    public static ObservableSource<Boolean> getSmallLists(String token) {
        // Same pattern as getUserInfo, but the result is the sub-account list stored in
        // JYLoginManager; the return type is ObservableSource.
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Throwable {
                if (!TextUtils.isEmpty(token)) {
                    NetApi.get007SmallList(token, new JsonCallback<SmallLists>() {
                        @Override
                        public void onError(Exception e) {
                            Log91.d("登录失败：" + e.getMessage());
                            emitter.onError(e);
                        }

                        @Override
                        public void onResponse(SmallLists lists) {
                            JYLoginManager.setSmallList(lists.getLists());
                            emitter.onNext(true);
                        }
                    });
                } else {
                    emitter.onError(new Exception("获取小号列表token失效"));
                }
            }
        });
    }

    //选择子账号
    public static void chooseChildAccount(SmallRole smallRole) {
        Activity context = SDK007.getInstance().getActivity();
        // The login result is read once here, and the success callback below builds the saved
        // account info and the game's UserResult from it; the age status is read afresh, as
        // real-name certification may have changed it.
        LoginResult loginResult = JYLoginManager.getLoginResult();
        //获取实名认证的结果
        CertificateManager.loginListener = new LoginPresenterListener() {
            @Override
            public void loginSuccess() {
                //选择子账号
                NetApi.chooseSmall(smallRole.getId(), new JsonCallback<SmallUserResult>() {
                    @Override
                    public void onError(Exception e) {
                        EventBus.getDefault().post(new DismissDialog());
                        GameSDKConstant.isLogining = false;
                        String message = e.getMessage();
                        // A null or empty error message falls back to a fixed text so the toast is
                        // never blank.
                        if (TextUtils.isEmpty(message)) {
                            message = "选择小号失败";
                        }
                        Activity activity = SDK007.getInstance().getActivity();
                        if (activity != null) {
                            String finalMessage = message;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.resetToast();
                                    // The activity is fetched again inside the UI task because it
                                    // may have gone away between posting and running.
                                    Activity activity = SDK007.getInstance().getActivity();
                                    if (activity != null) {
                                        ToastUtil.makeText(activity, finalMessage);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onResponse(SmallUserResult result) {
                        JYLoginManager.setSmallToken(result.getSmall_token());
                        //保存账号信息
                        UserInfo info = new UserInfo();
                        info.account = loginResult.getUserInfo().getAccount();
                        info.token = loginResult.getToken();
                        info.user_id = String.valueOf(loginResult.getUserInfo().getUser_id());
                        info.small_id = String.valueOf(result.getSmall_uid());
                        info.nickname = smallRole.getNickname();
                        info.phone = loginResult.getUserInfo().getPhone();
                        JYWanUserInfo.saveUserInfo(context, info);
                        Log91.e(smallRole.toString());
                        boolean showBindPhone = false;
                        // The bind-phone dialog is shown only when no phone is bound and binding
                        // is forced; its result later suppresses the customer-service popup.
                        if (!GameSDKConstant.isPhoneBind) { // 需要强制绑定手机号
                            if (GameSDKConstant.isForceBindPhone) {
                                showBindPhone = CertificateManager.showBindPhoneDialog(context, false);
                            }
                        }
                        UserResult data = new UserResult();
                        data.setResultCode(1);
                        data.setResultMsg("登录成功");
                        data.setUserId(String.valueOf(result.getSmall_uid()));
                        data.setToken(loginResult.getToken());
                        data.setAuth(JYLoginManager.getSmallToken());
                        data.setAgeStatus(JYLoginManager.getUserInfo().getAge_status());
                        // Registration is reported only once: if either the account or the phone
                        // was flagged as newly registered, reg is true and both flags are cleared.
                        // For example, an account flagged after sign-up gives reg=true on this
                        // login and reg=false on every later one.
                        if (SharedPreferencesUtils.getInstance().getIsRegister(context, info.account)
                                || SharedPreferencesUtils.getInstance().getIsRegister(context, info.phone) ) {
                            data.setReg(true);
                            SharedPreferencesUtils.getInstance().setIsRegister(context, info.account, false);
                            SharedPreferencesUtils.getInstance().setIsRegister(context, info.phone, false);
                        }  else
                            data.setReg(false);
                        // The game is notified before the certificate dialog is closed and the
                        // floating view and polling start.
                        CPCallback.onLoginCallback(data);
                        GameSDKConstant.isLogin = true;
                        if (CertificateManager.currentCertificateDialog != null
                                && CertificateManager.currentCertificateDialog.isShowing()) {
                            CertificateManager.currentCertificateDialog.dismiss();
                            CertificateManager.currentCertificateDialog = null;
                        }
                        EventBus.getDefault().post(new UserLogin());
                        FloatViewManager.getInstance(context).show();
                        // Clearing the logout flag re-enables auto-login on the next doLogin.
                        SharedPreferencesUtils.getInstance().setIsLogout(context, false);
                        TokenPresenter.getPresenter().startSDKPolling();
                        if (!showBindPhone) CertificateManager.showKefuPopupDialog(context);
                    }
                });
            }
        };
        CertificateManager.certificateSwitch(context);
    }

    /**
     * 切换小号处理逻辑
     */
    public static void popChangeChild(PopChangeChild popChangeChild) {
        // Unlike doLogout, switching sub-accounts does not call the server. It drops the local
        // login state, tells the game it has been logged out, and keeps isLogining true while
        // ChangeChildLoginDialog is open.
        Activity activity = SDK007.getInstance().getActivity();
        GameSDKConstant.isLogin = false;
        CertificateManager.dismissKefuPopupDialog(activity);
        FloatViewManager.getInstance(activity).hide();
        SharedPreferencesUtils.getInstance().setIsLogout(activity, true);
        GameSDKConstant.isLogining = true;
        CPCallback.onLogoutListener(new LogoutResult(1, "切换小号"));
        ChangeChildLoginDialog.showDialog(activity, popChangeChild.getId(), popChangeChild.getNickname());
    }

    /**
     * token失效时退出登录状态并通知游戏方
     */
    public static void TokenInvalid2Login() {
        //关闭轮询
        TokenPresenter.getPresenter().stopSDKPolling();
        // Polling is stopped first, then every open dialog is dismissed via DismissDialog, and
        // finally the game gets a logout callback with reason token expiry.
        GameSDKConstant.isLogin = false;
        EventBus.getDefault().post(new DismissDialog());
        SharedPreferencesUtils.getInstance().setIsLogout(SDK007.getInstance().getActivity(), true);
        FloatViewManager.getInstance(SDK007.getInstance().getActivity()).hide();
        CPCallback.onLogoutListener(new LogoutResult(1, "token失效"));
    }
}
