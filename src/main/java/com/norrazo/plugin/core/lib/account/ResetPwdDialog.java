/*
 * Shows the last step of a password reset: the user types a new password twice, and the account,
 * phone and code given to the constructor are sent with it to NetApi.updatePassword. initView
 * wires the back and confirm buttons and sets the header icon, either by downloading
 * SDK007Plugin.login_logo with OkHttp or by picking a bundled image from SDK007Plugin.company_id.
 * resetPwd checks the input before any request, and the dialog closes itself only when that
 * request succeeds.
 */
package com.norrazo.plugin.core.lib.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.norrazo.plugin.R;
import com.norrazo.plugin.api.SDK007Plugin;
import com.norrazo.plugin.core.lib.listener.OnMultiClickListener;
import com.norrazo.plugin.core.lib.listener.Wan91DialogListener;
import com.norrazo.plugin.core.lib.utils.ToastUtil;
import com.norrazo.plugin.core.net.JsonCallback;
import com.norrazo.plugin.core.net.NetApi;
import com.norrazo.plugin.windows.BaseDialog;
import com.norrazo.plugin.windows.JYWanExitDialog;
import com.suny.libs.okhttp.okhttp3.Call;
import com.suny.libs.okhttp.okhttp3.Callback;
import com.suny.libs.okhttp.okhttp3.OkHttpClient;
import com.suny.libs.okhttp.okhttp3.Request;
import com.suny.libs.okhttp.okhttp3.Response;

import java.io.IOException;
import java.io.InputStream;

public class ResetPwdDialog extends BaseDialog {
    private EditText pwd1, pwd2;
    private String phone;
    private String code;
    private String account;
    private boolean isClose1, isClose2;

    public ResetPwdDialog(Context context, String account, String phone, String code) {
        super(context);
        this.phone = phone;
        this.code = code;
        this.account = account;
    }

    @Override
    public int getLayout() {
        return R.layout.sdk007_dialog_reset_pwd;
    }
   private ImageView sdk007_hezi_icon;
    @Override
    public void initView(View view) {
        // The on-screen back button asks for confirmation first: ok closes both the exit dialog
        // and this one, while cancel does nothing, so the reset dialog stays open.
        view.findViewById(R.id.sdk007_btn_tv_back).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                JYWanExitDialog exitDialog = new JYWanExitDialog(mContext);
                exitDialog.setCallBack(new Wan91DialogListener() {
                    @Override
                    public void ok() {
                        exitDialog.dismiss();
                        ResetPwdDialog.this.dismiss();
                    }

                    @Override
                    public void cancel(String s) {

                    }
                });
                exitDialog.show();
            }
        });
        view.findViewById(R.id.sdk007_btn_confirm).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                resetPwd();
            }
        });
        pwd1 = view.findViewById(R.id.et_sdk007_reset_pwd_first);
        pwd2 = view.findViewById(R.id.et_sdk007_reset_pwd_second);




        sdk007_hezi_icon = view.findViewById(R.id.sdk007_hezi_icon);
        // A non-empty login_logo URL takes priority over the company_id icons; with a null or
        // empty URL the bundled icon is set right away.
        if (SDK007Plugin.login_logo!=null&&!SDK007Plugin.login_logo.isEmpty()){
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(SDK007Plugin.login_logo)
                    .build();

            // enqueue runs the request off the main thread, so this callback must not touch views
            // directly.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    if (response.isSuccessful()) {
                        InputStream inputStream = response.body().byteStream();
                        // The bitmap is decoded on the callback thread, and only setImageBitmap is
                        // handed to the UI thread through SDK007Plugin.activity, which therefore
                        // has to be set while this dialog is open.
                        final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

                        SDK007Plugin.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                sdk007_hezi_icon.setImageBitmap(bitmap);
                            }
                        });

                    }
                    response.close();
                }
            });


        }else {

            // Each company_id from "2" to "7" has its own bundled icon, and any other value falls
            // back to the default sdk007_hezi_icon. equals is called on company_id, so it must not
            // be null here.
            if (SDK007Plugin.company_id.equals("2")){
                sdk007_hezi_icon.setImageResource(R.mipmap.sdk007_hezi_icon_haidao);
            }else if (SDK007Plugin.company_id.equals("3")){
                sdk007_hezi_icon.setImageResource(R.mipmap.sdk007_hezi_icon_gyln);
            }else if (SDK007Plugin.company_id.equals("4")){
                sdk007_hezi_icon.setImageResource(R.mipmap.sdk007_hezi_icon_hzddlx);
            }else if (SDK007Plugin.company_id.equals("5")){
                sdk007_hezi_icon.setImageResource(R.mipmap.sdk007_hezi_icon_sxzc);
            }else if (SDK007Plugin.company_id.equals("6")){
                sdk007_hezi_icon.setImageResource(R.mipmap.sdk007_hezi_icon_zjlm);
            }else if (SDK007Plugin.company_id.equals("7")){
                sdk007_hezi_icon.setImageResource(R.mipmap.sdk007_hezi_icon_gyln2);
            }else {
                sdk007_hezi_icon.setImageResource(R.mipmap.sdk007_hezi_icon);
            }


        }
    }

    // 处理重置密码逻辑
    private void resetPwd() {
        // Both fields are trimmed, so surrounding spaces never count toward the comparison or the
        // length: " 123456" and "123456 " are treated as equal.
        String password1 = pwd1.getText().toString().trim();
        String password2 = pwd2.getText().toString().trim();


        // The checks run in the order empty, mismatch, length, and the first one that fails shows
        // a single toast and returns without a request. For example, "abc12" typed twice passes
        // the first two checks but is only 5 long, so it is rejected, while "abc123" passes.
        if (TextUtils.isEmpty(password1) || TextUtils.isEmpty(password2)) {
            ToastUtil.makeText(mContext, "密码不能为空");
            return;
        } else if (!password1.equals(password2)) {
            ToastUtil.makeText(mContext, "两次密码不相同");
            return;
        } else if (password1.length() < 6) {
            ToastUtil.makeText(mContext, "账号密码应该长度应该大于6位");
            return;
        }
        // On success the dialog closes; on error only the message is toasted and the fields are
        // kept for another try.
        NetApi.updatePassword(account, phone, code, password1, password2, new JsonCallback<String>() {
            @Override
            public void onError(Exception error) {
                ToastUtil.makeText(mContext, error.getMessage());
            }

            @Override
            public void onResponse(String response) {
                dismiss();
            }
        });


    }


    @Override
    public void onBackPressed() {
        dismiss();
    }
}
