/*
 * Drives the login screen's sign-in flows and reports their outcomes through lazily created
 * observable data holders. Each login method first validates its input and posts a message to
 * loginToast when it rejects it. It then chains a network login, or a supplied token, into
 * LoginPresenter.getUserInfo and then LoginPresenter.getSmallLists, and that last step reads
 * whatever token JYLoginManager holds at that moment. On a true result it saves the login type and
 * account details through SharedPreferencesUtils and PlayerAccountManager, then posts
 * JYLoginManager's login result to loginListData; any error is logged and its message posted to
 * loginToast. The getters must run before the login methods, because those methods post directly
 * to the fields.
 */
package com.norrazo.plugin.core.lib.login.model;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.kwai.monitor.log.TurboAgent;
import com.norrazo.plugin.api.SDK007Plugin;
import com.norrazo.plugin.core.BaseViewModel;
import com.norrazo.plugin.core.api.SDK007;
import com.norrazo.plugin.core.data.JYWanToken;
import com.norrazo.plugin.core.data.LoginResult;
import com.norrazo.plugin.core.data.QuickLoginParamResult;
import com.norrazo.plugin.core.lib.bean.JYWanAccount;
import com.norrazo.plugin.core.lib.bean.JYWanPhone;
import com.norrazo.plugin.core.lib.bean.JYWanUserName;
import com.norrazo.plugin.core.lib.game.JYLoginManager;
import com.norrazo.plugin.core.lib.game.PlayerAccountManager;
import com.norrazo.plugin.core.lib.login.LoginPresenter;
import com.norrazo.plugin.core.lib.utils.CommonUtils;
import com.norrazo.plugin.core.lib.utils.Log91;
import com.norrazo.plugin.core.lib.utils.PhoneFormatUtils;
import com.norrazo.plugin.core.lib.utils.SharedPreferencesUtils;
import com.norrazo.plugin.core.lib.utils.ToastUtil;
import com.norrazo.plugin.core.net.JsonCallback;
import com.norrazo.plugin.core.net.NetApi;
import com.norrazo.plugin.libs.framework.livedata.MutableLiveData;
import com.suny.io.reactivex.rxjava3.core.Observable;
import com.suny.io.reactivex.rxjava3.core.ObservableEmitter;
import com.suny.io.reactivex.rxjava3.core.ObservableOnSubscribe;
import com.suny.io.reactivex.rxjava3.core.ObservableSource;
import com.suny.io.reactivex.rxjava3.functions.Consumer;
import com.suny.io.reactivex.rxjava3.functions.Function;

import java.util.List;

/**
 * Holds the state for one login screen, while the login token lives in JYLoginManager as global
 * state that each flow overwrites before the follow-up requests read it.
 */
public class JYWanLoginModel extends BaseViewModel {
    /**
     * Receives the most recent saved account for filling in the form; only getLastLogin posts to
     * it.
     */
    MutableLiveData<JYWanAccount> initAccount;
    MutableLiveData<LoginResult> loginListData;
    /**
     * Carries user-facing messages: validation failures, server error messages and the SMS
     * confirmation.
     */
    MutableLiveData<String> loginToast;
    /**
     * Raw-typed; the quick-login flow posts an empty string here once the request for replacement
     * quick-register credentials finishes, whether it succeeded or failed.
     */
    MutableLiveData quickRegisterData;
    /**
     * Only shown or dismissed in this class; both popup methods do nothing while it is null.
     */
    private PopupWindow popupWindow;

    /**
     * Creates the holder on first call and returns the same instance afterwards, so observers and
     * the posting methods share one object; the other getters follow the same rule.
     */
    public MutableLiveData getQuickRegisterData() {
        if (quickRegisterData == null) {
            quickRegisterData = new MutableLiveData();
        }
        return quickRegisterData;
    }

    public MutableLiveData<String> getLoginToast() {
        if (loginToast == null) {
            loginToast = new MutableLiveData<>();
        }
        return loginToast;
    }

    /**
     * Receives JYLoginManager's login result after each successful login flow.
     */
    public MutableLiveData<LoginResult> getLoginListData() {
        if (loginListData == null) {
            loginListData = new MutableLiveData<>();
        }
        return loginListData;
    }

    /**
     * Only returns the holder that getLastLogin fills, creating it on first call.
     */
    public MutableLiveData<JYWanAccount> initAccount() {
        if (initAccount == null) {
            initAccount = new MutableLiveData<>();
        }
        return initAccount;
    }

    //通过账号密码登录
    public void doLoginByAccount(final String jyAccount, final String jyPwd) {
        // Both checks run before any network call; lengths under 6 are rejected, so "abc123" (6
        // characters) passes while "abc12" is refused.
        if (TextUtils.isEmpty(jyAccount) || TextUtils.isEmpty(jyPwd)) {
            loginToast.postValue("账号密码不能为空");
            return;
        }
        if (jyAccount.length() < 6 || jyPwd.length() < 6) {
            loginToast.postValue("账号密码应该长度应该大于6位");
            return;
        }
        // Password login stores the token, getUserInfo loads the profile, then getSmallLists runs
        // with the token from JYLoginManager; a false from getUserInfo still reaches
        // getSmallLists, and only the final Boolean decides success.
        getObservableByAccount(jyAccount, jyPwd)
                .flatMap(new Function<JYWanToken, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(JYWanToken token) {
                        return LoginPresenter.getUserInfo(token);
                    }
                })
                .flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(Boolean aBoolean) {
                        return LoginPresenter.getSmallLists(JYLoginManager.getLoginToken());
                    }
                })
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        // A false result ends the flow quietly: nothing is saved and no toast is
                        // posted.
                        if (aBoolean) {
                            // The plain account and password are kept in history only when
                            // company_id is exactly "5"; a null company_id skips this step.
                            if (SDK007Plugin.company_id != null && SDK007Plugin.company_id.equals("5")) {
                                SharedPreferencesUtils.getInstance().saveHistoryAccount(SDK007.getInstance().getContext(), jyAccount, jyPwd);
                            }
                            // Login type 1 is recorded by both account-based flows, while the
                            // phone and app-token flows record 2.
                            SharedPreferencesUtils.getInstance().setLastLoginType(SDK007.getInstance().getContext(), 1);
                            String token = JYLoginManager.getLoginToken();
                            JYWanUserName jyWanUserName = new JYWanUserName(jyAccount, token);
                            // getLoginResult().getUserInfo() is read here, so the getUserInfo step
                            // must already have filled JYLoginManager's login result.
                            PlayerAccountManager.saveWelcomeAccount(SDK007.getInstance().getContext(), JYLoginManager.getLoginResult().getUserInfo().getAccount());
                            PlayerAccountManager.saveUsername(SDK007.getInstance().getContext(), jyWanUserName);
                            // Posted last, after every save, so observers reacting to it find the
                            // account data already stored.
                            loginListData.postValue(JYLoginManager.getLoginResult());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Failures from any step of the chain, including the login request's own
                        // network errors, arrive here.
                        Log91.e(throwable.getMessage());
                        loginToast.postValue(throwable.getMessage());
                    }
                });
    }

    //使用一键注册得到得账号密码登录
    public void doLoginByQuick(String jyAccount, String jyPwd, String secret) {
        // Same validation as doLoginByAccount; secret is passed through unchecked.
        if (TextUtils.isEmpty(jyAccount) || TextUtils.isEmpty(jyPwd)) {
            loginToast.postValue("账号密码不能为空");
            return;
        }
        if (jyAccount.length() < 6 || jyPwd.length() < 6) {
            loginToast.postValue("账号密码应该长度应该大于6位");
            return;
        }
        // Same three-step chain as the account login, but the first step calls the one-click login
        // endpoint.
        getObservableByQuick(jyAccount, jyPwd, secret)
                .flatMap(new Function<JYWanToken, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(JYWanToken token) {
                        return LoginPresenter.getUserInfo(token);
                    }
                })
                .flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(Boolean aBoolean) {
                        return LoginPresenter.getSmallLists(JYLoginManager.getLoginToken());
                    }
                })
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        if (aBoolean) {
                            if (SDK007Plugin.company_id != null && SDK007Plugin.company_id.equals("5")) {
                                SharedPreferencesUtils.getInstance().saveHistoryAccount(SDK007.getInstance().getContext(), jyAccount, jyPwd);
                            }
                            // Clears the stored quick credentials before requesting a fresh pair,
                            // so a failed request leaves them empty rather than keeping the pair
                            // just used to log in.
                            SharedPreferencesUtils.getInstance().setQuickParam(SDK007.getInstance().getContext(), "", "");
                            // This request reports through its own callback and the lines below do
                            // not wait for it; quickRegisterData is posted from that callback on
                            // both success and error.
                            NetApi.getQuickLoginParam(new JsonCallback<QuickLoginParamResult>() {
                                @Override
                                public void onError(Exception e) {
                                    ToastUtil.makeText(SDK007.getInstance().getContext(), e.getMessage());
                                    quickRegisterData.postValue("");
                                }

                                @Override
                                public void onResponse(QuickLoginParamResult response) {
                                    SharedPreferencesUtils.getInstance().setQuickParam(SDK007.getInstance().getContext(), response.getAccount(), response.getPassword());
                                    quickRegisterData.postValue("");
                                }
                            });
                            SharedPreferencesUtils.getInstance().setLastLoginType(SDK007.getInstance().getContext(), 1);
                            String token = JYLoginManager.getLoginToken();
                            JYWanUserName jyWanUserName = new JYWanUserName(jyAccount, token);
                            PlayerAccountManager.saveUsername(SDK007.getInstance().getContext(), jyWanUserName);
                            PlayerAccountManager.saveWelcomeAccount(SDK007.getInstance().getContext(), JYLoginManager.getLoginResult().getUserInfo().getAccount());
                            // Marks this account as bound after registration, a flag the password
                            // login does not set.
                            SharedPreferencesUtils.getInstance().setIsRegisterBind(SDK007.getInstance().getContext(), jyAccount, true);
                            loginListData.postValue(JYLoginManager.getLoginResult());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Log91.e(throwable.getMessage());
                        loginToast.postValue(throwable.getMessage());
                    }
                });
    }

    //账号密码登录并保存返回的Token
    private Observable<JYWanToken> getObservableByAccount(final String jyAccount, final String jyPwd) {
        return Observable.create(new ObservableOnSubscribe<JYWanToken>() {
            @Override
            public void subscribe(final ObservableEmitter<JYWanToken> emitter) {
                NetApi.loginByPwd(jyAccount, jyPwd, new JsonCallback<JYWanToken>() {
                    @Override
                    public void onError(Exception e) {
                        emitter.onError(e);
                    }

                    @Override
                    public void onResponse(JYWanToken response) {
                        // The token must be stored before onNext, because the getSmallLists step
                        // downstream reads it from JYLoginManager rather than from the emitted
                        // value.
                        JYLoginManager.setLoginToken(response.getToken());
                        // Records this account as not newly registered, keyed by the account
                        // string.
                        SharedPreferencesUtils.getInstance().setIsRegister(SDK007.getInstance().getActivity(), jyAccount, false);
                        emitter.onNext(response);
                    }
                });
            }
        });
    }

    //一键注册账号登录并保存返回的Token
    private Observable<JYWanToken> getObservableByQuick(final String jyAccount, final String jyPwd, final String secret) {
        return Observable.create(new ObservableOnSubscribe<JYWanToken>() {
            @Override
            public void subscribe(final ObservableEmitter<JYWanToken> emitter) {
                NetApi.oneClickUserLogin(jyAccount, jyPwd, secret, new JsonCallback<JYWanToken>() {
                    @Override
                    public void onError(Exception e) {
                        emitter.onError(e);
                    }

                    @Override
                    public void onResponse(JYWanToken response) {
                        JYLoginManager.setLoginToken(response.getToken());
                        // An is_login of "0" triggers TurboAgent.onRegister, and only when
                        // CommonUtils.isClassExists() returns true; getIs_login() must not return
                        // null here.
                        if (response.getIs_login().equals("0")) {
                            if (CommonUtils.isClassExists()) {
                                TurboAgent.onRegister();
                            }
                        }
                        SharedPreferencesUtils.getInstance().setIsRegister(SDK007.getInstance().getActivity(), jyAccount, true);
                        emitter.onNext(response);
                    }
                });
            }
        });
    }

    //通过验证码登录
    public void doLoginByPhone(final String phone, final String verifyCode) {
        // Checks run in order (empty fields, phone format through PhoneFormatUtils, then a code
        // shorter than 6), and only the first failing check posts its message.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(verifyCode)) {
            loginToast.postValue("未输入手机号或验证码");
            return;
        }
        if (!PhoneFormatUtils.isPhoneLegal(phone)) {
            loginToast.postValue("请检查手机号码是否正确");
            return;
        }
        if (verifyCode.length() < 6) {
            loginToast.postValue("验证码错误");
            return;
        }
        // Same chain as the other credential logins, starting from the SMS-code login request.
        getObservableByPhone(phone, verifyCode)
                .flatMap(new Function<JYWanToken, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(JYWanToken token) {
                        return LoginPresenter.getUserInfo(token);
                    }
                })
                .flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(Boolean aBoolean) {
                        return LoginPresenter.getSmallLists(JYLoginManager.getLoginToken());
                    }
                })
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        if (aBoolean) {
                            // Phone logins save a JYWanPhone holding the phone number and token,
                            // instead of the username record that the account flows save.
                            SharedPreferencesUtils.getInstance().setLastLoginType(SDK007.getInstance().getContext(), 2);
                            String token = JYLoginManager.getLoginToken();
                            JYWanPhone jyWanPhone = new JYWanPhone(phone, token);
                            PlayerAccountManager.savePhone(SDK007.getInstance().getContext(), jyWanPhone);
                            PlayerAccountManager.saveWelcomeAccount(SDK007.getInstance().getContext(), JYLoginManager.getLoginResult().getUserInfo().getAccount());
                            loginListData.postValue(JYLoginManager.getLoginResult());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Log91.e(throwable.getMessage());
                        loginToast.postValue(throwable.getMessage());
                    }
                });
    }

    /**
     * Logs in with a token supplied from outside and skips the credential request; hezi_token only
     * travels inside the JYWanToken given to getUserInfo.
     */
    public void doLoginByApp(final String token, final String hezi_token) {
        if (TextUtils.isEmpty(token)) {
            loginToast.postValue("授权信息为null");
            return;
        }

        JYWanToken jyWanToken = new JYWanToken();
        jyWanToken.setToken(token);
        jyWanToken.setHezi_token(hezi_token);
        LoginPresenter.getUserInfo(jyWanToken)
                .flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(Boolean aBoolean) {
                        // The external token is stored only when getUserInfo succeeds; otherwise
                        // getSmallLists runs with whatever token JYLoginManager already held.
                        if (aBoolean) {
                            JYLoginManager.setLoginToken(token);
                        }
                        return LoginPresenter.getSmallLists(JYLoginManager.getLoginToken());
                    }
                })
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        if (aBoolean) {
                            SharedPreferencesUtils.getInstance().setLastLoginType(SDK007.getInstance().getContext(), 2);
                            String token = JYLoginManager.getLoginToken();
                            // The phone number comes from the loaded profile, since this flow has
                            // no typed-in phone; unlike the phone flow, no welcome account is
                            // saved.
                            String username = JYLoginManager.getUserInfo().getPhone();
                            JYWanPhone jyWanPhone = new JYWanPhone(username, token);
                            PlayerAccountManager.savePhone(SDK007.getInstance().getContext(), jyWanPhone);
                            loginListData.postValue(JYLoginManager.getLoginResult());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Log91.e(throwable.getMessage());
                        loginToast.postValue(throwable.getMessage());
                    }
                });
    }

    //保存验证码登录返回的Token
    private Observable<JYWanToken> getObservableByPhone(final String phone, final String verifyCode) {
        return Observable.create(new ObservableOnSubscribe<JYWanToken>() {
            @Override
            public void subscribe(final ObservableEmitter<JYWanToken> emitter) {
                NetApi.loginByPhone(phone, verifyCode, new JsonCallback<JYWanToken>() {
                    @Override
                    public void onError(Exception e) {
                        // Logs the failure before forwarding it, so it is logged here and again by
                        // the subscriber's error consumer.
                        Log91.d("登录失败：" + e.getMessage());
                        emitter.onError(e);
                    }

                    @Override
                    public void onResponse(JYWanToken response) {
                        JYLoginManager.setLoginToken(response.getToken());
                        if (response.getIs_login().equals("0")) {
                            SharedPreferencesUtils.getInstance().setIsRegister(SDK007.getInstance().getActivity(), phone, true);
                            if (CommonUtils.isClassExists()) {
                                TurboAgent.onRegister();
                            }
                        } else {
                            SharedPreferencesUtils.getInstance().setIsRegister(SDK007.getInstance().getActivity(), phone, false);
                        }
                        emitter.onNext(response);
                    }
                });
            }
        });
    }

    /**
     * Posts a toast when there are no saved accounts; otherwise shows the popup only if it exists
     * and is not already showing, so repeated calls do not show it twice.
     */
    public void showPopWindow(View v) {
        if (PlayerAccountManager.getAccountList(v.getContext()).size() <= 0) {
            loginToast.postValue("您目前暂无其他账号");
            return;
        }
        if (popupWindow != null && !popupWindow.isShowing()) {
            // Below Android N the popup drops below the anchor; from N on it is placed at the
            // anchor's screen position with NO_GRAVITY, so a view at (40, 300) puts the popup's
            // top-left corner at (40, 300), over the view.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                popupWindow.showAsDropDown(v);
            } else {
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1]);
            }
        }
    }

    /**
     * Does nothing when the popup is missing or already hidden.
     */
    public void hidePopWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * The number is not validated here; success and failure both reach the user only through
     * loginToast.
     */
    public void sendSMS(String phone) {
        NetApi.sendSMS(phone, new JsonCallback<String>() {
            @Override
            public void onError(Exception e) {
                Log91.d("获取验证码：" + e.getMessage());
                loginToast.postValue(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                loginToast.postValue("验证码发送成功");
            }
        });
    }

    /**
     * Posts entry 0 of the saved account list; an empty list posts nothing, and initAccount() must
     * have been called first so the holder exists.
     */
    public void getLastLogin(Context context) {
        List<JYWanAccount> accountList = PlayerAccountManager.getAccountList(context);
        if (accountList.size() > 0) {
            initAccount.postValue(accountList.get(0));
        }
    }

    /**
     * Logs in again automatically from a stored token: the phone token is used when it is
     * non-empty, otherwise the username token.
     */
    public void doLoginByToken(Context context) {
        final JYWanToken jyWanToken = new JYWanToken();
        // isEmpty() is called on the returned string, so getPhoneToken must not return null; an
        // empty phone token falls back to the username token even if that is empty too.
        if (PlayerAccountManager.getPhoneToken(context).isEmpty()) {
            jyWanToken.setToken(PlayerAccountManager.getUsernameToken(context));
        } else {
            jyWanToken.setToken(PlayerAccountManager.getPhoneToken(context));
        }
        LoginPresenter.getUserInfo(jyWanToken)
                .flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(Boolean aBoolean) {
                        if (aBoolean) {
                            JYLoginManager.setLoginToken(jyWanToken.getToken());
                        }
                        return LoginPresenter.getSmallLists(JYLoginManager.getLoginToken());
                    }
                })
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        // Unlike the interactive flows, nothing is saved on success; only the
                        // login result is posted.
                        if (aBoolean) {
                            loginListData.postValue(JYLoginManager.getLoginResult());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Log91.e(throwable.getMessage());
                        loginToast.postValue(throwable.getMessage());
                    }
                });
    }
}
