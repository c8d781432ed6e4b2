/*
 * Implements a login screen that offers two modes on the same two input fields: phone number with
 * an SMS code, or account with a password. The fragment's view model, loginModel, is the hub:
 * button clicks call its login and SMS methods, and its live data sends back login results and
 * messages that open the account dialog, start the code countdown and re-enable the login button.
 * No field stores the current mode. It is read from the labels of textChangeType and verifyCode,
 * so changeLoginType and both click handlers must agree on those exact strings.
 */
package com.norrazo.plugin.core.lib.login.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrazo.plugin.R;
import com.norrazo.plugin.api.SDK007Plugin;
import com.norrazo.plugin.core.data.LoginResult;
import com.norrazo.plugin.core.lib.account.PwdForgetDialog;
import com.norrazo.plugin.core.lib.bean.JYWanAccount;
import com.norrazo.plugin.core.lib.game.PlayerAccountManager;
import com.norrazo.plugin.core.lib.listener.OnMultiClickListener;
import com.norrazo.plugin.core.lib.login.AccountChooseDialog;
import com.norrazo.plugin.core.lib.utils.PhoneFormatUtils;
import com.norrazo.plugin.core.lib.utils.ToastUtil;
import com.norrazo.plugin.libs.framework.fragment.YTSFragment;
import com.norrazo.plugin.libs.framework.livedata.Observer;
import com.norrazo.plugin.libs.framework.viewmodel.ViewModelProvider;
import com.norrazo.plugin.widgets.CountDownButton;
import com.norrazo.plugin.widgets.PrivacyView;
import com.suny.libs.okhttp.okhttp3.Call;
import com.suny.libs.okhttp.okhttp3.Callback;
import com.suny.libs.okhttp.okhttp3.OkHttpClient;
import com.suny.libs.okhttp.okhttp3.Request;
import com.suny.libs.okhttp.okhttp3.Response;

import java.io.IOException;

public class JYLoginByPhone2 extends YTSFragment {

    private PrivacyView privacyView;
    private EditText jyLoginPhone, jyLoginVerify;
    /**
     * Serves as the send-code button in phone mode and as the forgot-password button in password
     * mode. Its text is the mode flag that the click handlers check.
     */
    private CountDownButton verifyCode;
    private Button btnLogin;
    /**
     * Fetched in initData and shared by every handler. All network login and SMS requests go
     * through it.
     */
    private JYWanLoginModel loginModel;

    private View line1;
    private TextView textChangeType;
    private ImageView sdk007_hezi_icon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initData registers the observers before initView looks up the views that those observers
        // update.
        View view = inflater.inflate(R.layout.sdk007_layout_login_phone2, container, false);
        initData();
        initView(view);
        return view;
    }

    private void initData() {
        // The provider is given this fragment, so the model is tied to this fragment instead of
        // the hosting activity.
        loginModel = new ViewModelProvider(this).get(JYWanLoginModel.class);
        loginModel.getLoginListData().observe(this, new Observer<LoginResult>() {
            @Override
            public void onChanged(LoginResult loginResult) {
                // Each login result opens the account chooser with that result. The call also
                // re-enables the login button, which was disabled when it was clicked.
                new AccountChooseDialog(mContext, loginResult).show();
                btnLogin.setClickable(true);
            }
        });

        loginModel.getLoginToast().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // This is the only place the countdown starts. It starts only when the message
                // equals the send-success text, so a failed SMS request leaves the code button
                // usable. Every message, whether a success or an error, also re-enables the login
                // button.
                if ("验证码发送成功".equals(s)) verifyCode.start();
                ToastUtil.makeText(mContext, s);
                btnLogin.setClickable(true);
            }
        });

        loginModel.initAccount().observe(this, new Observer<JYWanAccount>() {
            @Override
            public void onChanged(JYWanAccount account) {

            }
        });
    }

    private void initView(View view) {
        btnLogin = view.findViewById(R.id.btn_platform_login);
        btnLogin.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Disabling the button blocks repeat submissions while a request is pending. One
                // of the two observers above turns it back on, or the else branch does when the
                // agreement is not accepted.
                v.setClickable(false);
                // Neither login mode runs until the privacy agreement is accepted.
                if (privacyView.getAgreementStatus()) {
                    // the code button reads "忘记密码" while in password login mode
                    if (verifyCode.getText().equals("忘记密码"))
                        loginModel.doLoginByAccount(jyLoginPhone.getText().toString().trim(),
                                jyLoginVerify.getText().toString().trim());
                    else
                        loginModel.doLoginByPhone(jyLoginPhone.getText().toString().trim(),
                                jyLoginVerify.getText().toString().trim());
                } else {
                    v.setClickable(true);
                }
            }
        });

        privacyView = view.findViewById(R.id.sdk007_privacyView);

        view.findViewById(R.id.tv_sdk007_login_register).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
            }
        });

        jyLoginPhone = view.findViewById(R.id.edt_sdk007_login_phone);
        jyLoginVerify = view.findViewById(R.id.edt_sdk007_login_verify);

        verifyCode = view.findViewById(R.id.tv_sdk007_verify_code);
        // The countdown is given 60000 (60 × 1000).
        verifyCode.init(60 * 1000);
        verifyCode.setFocusable(true);
        verifyCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The agreement check also applies here. If it is not accepted, the click does
                // nothing and gives no message.
                if (privacyView.getAgreementStatus()) {
                    // This is the same label test the login button uses. In password mode the
                    // click opens the forgot-password dialog instead of requesting a code.
                    if (verifyCode.getText().equals("忘记密码")) {
                        PwdForgetDialog dialog = new PwdForgetDialog(mContext);
                        dialog.show();
                    } else {
                        getVerifyCode(jyLoginPhone.getText().toString().trim());
                    }
                }
            }
        });

        line1 = view.findViewById(R.id.sdk007_login_line1);
        ViewTreeObserver viewTreeObserver = line1.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                line1.getWidth();
            }
        });


        textChangeType = view.findViewById(R.id.tv_change_type);
        textChangeType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLoginType();
            }
        });

        sdk007_hezi_icon = view.findViewById(R.id.sdk007_hezi_icon);
        // A configured remote logo takes priority over the bundled icons. OkHttp downloads it
        // asynchronously, and the bitmap is decoded on the network callback thread. Setting the
        // image is posted to SDK007Plugin.activity's UI thread because views may only be touched
        // there.
        if (SDK007Plugin.login_logo != null && !SDK007Plugin.login_logo.isEmpty()) {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(SDK007Plugin.login_logo).build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // An unsuccessful response skips the update, so the icon stays as the layout
                    // defines it.
                    if (response.isSuccessful()) {
                        final Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                        SDK007Plugin.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                sdk007_hezi_icon.setImageBitmap(bitmap);
                            }
                        });
                    }
                    response.close();
                }

                @Override
                public void onFailure(Call call, IOException e) {

                }
            });
        } else {
            // Without a remote logo, the bundled icon is chosen by the company_id string. The
            // values "2" through "7" each map to their own drawable, and any other value gets the
            // default icon.
            if (SDK007Plugin.company_id.equals("2")) {
                sdk007_hezi_icon.setImageResource(R.mipmap.sdk007_hezi_icon_haidao);
            } else if (SDK007Plugin.company_id.equals("3")) {
                sdk007_hezi_icon.setImageResource(R.mipmap.sdk007_hezi_icon_gyln);
            } else if (SDK007Plugin.company_id.equals("4")) {
                sdk007_hezi_icon.setImageResource(R.mipmap.sdk007_hezi_icon_hzddlx);
            } else if (SDK007Plugin.company_id.equals("5")) {
                sdk007_hezi_icon.setImageResource(R.mipmap.sdk007_hezi_icon_sxzc);
            } else if (SDK007Plugin.company_id.equals("6")) {
                sdk007_hezi_icon.setImageResource(R.mipmap.sdk007_hezi_icon_zjlm);
            } else if (SDK007Plugin.company_id.equals("7")) {
                sdk007_hezi_icon.setImageResource(R.mipmap.sdk007_hezi_icon_gyln2);
            } else {
                sdk007_hezi_icon.setImageResource(R.mipmap.sdk007_hezi_icon);
            }
        }
    }

    /**
     * 密码登录验证码登录之间的切换
     */
    private void changeLoginType() {
        // Stops any running countdown before the button's label is reused for the other mode.
        verifyCode.cancel();
        // If the toggle reads "密码登录", the screen is in phone mode, so it switches to password
        // mode. The toggle then reads "手机登录" and the code button reads "忘记密码", which the click
        // handlers detect. Clicking again restores "获取验证码" and the phone hints.
        if (textChangeType.getText().equals("密码登录")) {
            textChangeType.setText("手机登录");
            verifyCode.setText("忘记密码");
            jyLoginPhone.setHint("请输入手机号码或账号");
            jyLoginVerify.setHint("请输入密码");
        } else {
            textChangeType.setText("密码登录");
            verifyCode.setText("获取验证码");
            jyLoginPhone.setHint("请输入手机号码");
            jyLoginVerify.setHint("请输入验证码");
        }
    }

    /**
     * Checks run in order: an empty number gets one message, a badly formatted number gets
     * another, and only a number that passes both reaches sendSMS. The countdown is not started
     * here; it waits for the success message from the model.
     */
    private void getVerifyCode(String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.makeText(mContext, "请输入手机号");
            return;
        }
        if (!PhoneFormatUtils.isPhoneLegal(phone)) {
            ToastUtil.makeText(mContext, "请检查手机号码是否正确");
            return;
        }
        loginModel.sendSMS(phone);
    }

    /**
     * Runs every time the fragment is shown. It re-checks the privacy listener and fills the phone
     * field with the number held by PlayerAccountManager, replacing anything already typed there.
     */
    @Override
    public void onShow() {
        super.onShow();
        privacyView.checkPrivacyListener(mContext, null);
        jyLoginPhone.setText(PlayerAccountManager.getPhone(mContext));
    }
}
