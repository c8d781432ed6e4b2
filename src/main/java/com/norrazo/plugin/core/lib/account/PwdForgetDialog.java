/*
 * Runs the first step of a forgotten-password flow: collecting an account name, phone number and
 * SMS code, then passing them to ResetPwdDialog. initView gets a JYResetPwdModel scoped to this
 * dialog and observes two values from it: toast messages, and a success signal that starts the
 * countdown button. The countdown button calls getVerifyCode, which validates the input and asks
 * the model to send the SMS. The next button calls toResetPwd, which validates again and calls
 * NetApi.checkPassword; only a successful response opens ResetPwdDialog and dismisses this one.
 * The logo is loaded from SDK007Plugin.login_logo over OkHttp when set, otherwise chosen from
 * bundled images by company id.
 */
package com.norrazo.plugin.core.lib.account;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrazo.plugin.R;
import com.norrazo.plugin.api.SDK007Plugin;
import com.norrazo.plugin.core.lib.listener.OnMultiClickListener;
import com.norrazo.plugin.core.lib.user.KeFuDialog;
import com.norrazo.plugin.core.lib.utils.PhoneFormatUtils;
import com.norrazo.plugin.core.lib.utils.ToastUtil;
import com.norrazo.plugin.core.net.JsonCallback;
import com.norrazo.plugin.core.net.NetApi;
import com.norrazo.plugin.libs.framework.livedata.Observer;
import com.norrazo.plugin.libs.framework.viewmodel.ViewModelProvider;
import com.norrazo.plugin.widgets.CountDownButton;
import com.norrazo.plugin.widgets.PrivacyView;
import com.norrazo.plugin.windows.BaseDialog;
import com.suny.libs.okhttp.okhttp3.Call;
import com.suny.libs.okhttp.okhttp3.Callback;
import com.suny.libs.okhttp.okhttp3.OkHttpClient;
import com.suny.libs.okhttp.okhttp3.Request;
import com.suny.libs.okhttp.okhttp3.Response;

import java.io.IOException;

public class PwdForgetDialog extends BaseDialog {

    private CountDownButton verifyTimer;
    private EditText pwdPhone,verifyCode,pwdUsername;
    private JYResetPwdModel resetModel;
    private PrivacyView privacyView;
    private ImageView sdk007_hezi_icon;
    private TextView tv_tips, tv_tips2;

    public PwdForgetDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayout() {
        return R.layout.sdk007_dialog_forget_pwd;
    }

    @Override
    public void initView(View view) {
        // The model and both observers use this dialog as owner, so results from sendSMS return
        // through these observers rather than through a callback.
        resetModel = new ViewModelProvider(this).get(JYResetPwdModel.class);
        resetModel.getToast().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String toast) {
                ToastUtil.makeText(mContext, toast);
            }
        });
        // The emitted string is ignored; any success value starts the countdown, so a failed send
        // leaves the button ready to press again.
        resetModel.getSuccData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                ToastUtil.makeText(mContext,"验证码发送成功");
                verifyTimer.start();
            }
        });
        view.findViewById(R.id.sdk007_btn_tv_back).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.sdk007_btn_next).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                toResetPwd();
            }
        });
        pwdPhone = view.findViewById(R.id.sdk007_forget_phone);
        pwdUsername = view.findViewById(R.id.sdk007_forget_username);
        verifyCode = view.findViewById(R.id.sdk007_forget_verify_code);
        //问题反馈，提示
        tv_tips = view.findViewById(R.id.sdk007_tv_modify_pwd_tips);
        tv_tips2 = view.findViewById(R.id.sdk007_tv_modify_pwd_tips2);
        tv_tips2.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                new KeFuDialog(getContext()).show();
            }
        });
        verifyTimer = view.findViewById(R.id.tv_sdk007_verify_code);
        // Sets the countdown length used when verifyTimer.start() is called from the success
        // observer above.
        verifyTimer.init(60000);
        verifyTimer.setFocusable(true);
        verifyTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVerifyCode();
            }
        });
        privacyView = view.findViewById(R.id.sdk007_privacyView);
        sdk007_hezi_icon = view.findViewById(R.id.sdk007_hezi_icon);
        // A non-empty remote logo URL takes priority; the bundled image is used only when
        // login_logo is null or empty.
        if (SDK007Plugin.login_logo != null && !SDK007Plugin.login_logo.isEmpty()) {
            OkHttpClient okClient = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(SDK007Plugin.login_logo)
                    .build();
            // enqueue runs the request off the UI thread, so the decoded bitmap is posted to
            // SDK007Plugin.activity's UI thread before it touches the ImageView.
            okClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        // BitmapFactory.decodeStream returns null for data it cannot decode, which
                        // would then be set as the image.
                        Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                        SDK007Plugin.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                sdk007_hezi_icon.setImageBitmap(bitmap);
                            }
                        });
                    }
                    // Closes the response whether or not the request succeeded, releasing the body
                    // and connection.
                    response.close();
                }
            });
        } else {
            // Same company-code mapping as the update dialog: codes "2" to "7" pick their own
            // icon, anything else gets the default.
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
        this.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Runs the privacy check on every show, with null as the second argument.
                privacyView.checkPrivacyListener(mContext, null);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes only this dialog, the same as the back button.
        dismiss();
    }

    /**
     * 获取验证码
     */
    private void getVerifyCode() {
        // Both inputs are trimmed, so surrounding spaces count neither toward emptiness nor toward
        // length.
        String username = pwdUsername.getText().toString().trim();
        String phone = pwdPhone.getText().toString().trim();
        // Checks run in order (phone empty, account empty, account length, phone format), and only
        // the first failure is shown.
        if (TextUtils.isEmpty(phone)){
            ToastUtil.makeText(mContext,"请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(username)){
            ToastUtil.makeText(mContext,"请输入账号");
            return;
        }
        // Accounts shorter than 6 characters stop here; "abc12" (5 characters) shows the 6–15
        // hint, while "abc123" passes.
        if (username.length() < 6) {
            ToastUtil.makeText(mContext, "请输入6-15位账号");
            return;
        }
        if (!PhoneFormatUtils.isPhoneLegal(phone)) {
            ToastUtil.makeText(mContext, "请检查手机号码是否正确");
            return;
        }
        // No result comes back here; success or error reaches the user through the observers
        // registered in initView.
        resetModel.sendSMS(username,phone);
    }

    private void toResetPwd() {
        String username = pwdUsername.getText().toString().trim();
        String phone = pwdPhone.getText().toString().trim();
        String code = verifyCode.getText().toString().trim();
        // All three fields must be filled in before the format checks run, and one combined
        // message covers any that are empty.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code) || TextUtils.isEmpty(username)) {
            ToastUtil.makeText(mContext, "未输入账号或手机号或验证码");
            return;
        }
        if (username.length() < 6) {
            ToastUtil.makeText(mContext, "请输入6-15位账号");
            return;
        }
        if (!PhoneFormatUtils.isPhoneLegal(phone)) {
            ToastUtil.makeText(mContext, "请检查手机号码是否正确");
            return;
        }
        // Codes under 6 characters are rejected locally; longer codes are sent to the server
        // unchanged.
        if (code.length() < 6) {
            ToastUtil.makeText(mContext, "验证码错误格式错误");
            return;
        }
        // The server decides whether the code is valid; onError shows its exception message as the
        // toast.
        NetApi.checkPassword(username, phone, code, new JsonCallback<String>() {
            @Override
            public void onError(Exception e) {
                ToastUtil.makeText(mContext, e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                // The next dialog receives the already-checked username, phone and code, and is
                // shown before this dialog is dismissed.
                new ResetPwdDialog(mContext, username, phone, code).show();
                dismiss();
            }
        });
    }

}
