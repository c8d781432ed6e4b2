/*
 * Shows a dialog that binds a phone number to the account through an SMS verification code.
 * Tapping the code button validates the typed number and asks the server for an SMS, starting the
 * button's countdown only once that request succeeds. Tapping the bind view sends the number and
 * code to the server. On success it sets the shared isPhoneBind flag and closes the dialog. Every
 * close, whether from cancel or a successful bind, runs the overridden dismiss, which opens a
 * follow-up popup unless the dialog was created with isPay set.
 */
package com.norrazo.plugin.windows;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norrazo.plugin.R;
import com.norrazo.plugin.core.certificate.CertificateManager;
import com.norrazo.plugin.core.lib.constant.GameSDKConstant;
import com.norrazo.plugin.core.lib.listener.OnMultiClickListener;
import com.norrazo.plugin.core.lib.utils.PhoneFormatUtils;
import com.norrazo.plugin.core.lib.utils.ToastUtil;
import com.norrazo.plugin.core.net.JsonCallback;
import com.norrazo.plugin.core.net.NetApi;
import com.norrazo.plugin.widgets.CountDownButton;

public class BindPhoneDialog extends BaseDialog {
    /**
     * When true, dismiss skips the follow-up popup; set only through the constructor.
     */
    private boolean isPay = false;
    private CountDownButton verifyCode;

    public BindPhoneDialog(Context context, boolean isPay) {
        super(context);
        this.isPay = isPay;
    }

    @Override
    public int getLayout() {
        return R.layout.sdk007_dialog_bindphone;
    }

    @Override
    public void initView(View view) {
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
            }
        });
        TextView bindPhoneView = view.findViewById(R.id.sdk007_tv_bind_phone);
        EditText sdk007_et_phone = view.findViewById(R.id.sdk007_et_bind_phone);
        EditText verify_code = view.findViewById(R.id.sdk007_et_verify_code);
        bindPhoneView.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // The bind request sends the trimmed field text with no local checks, so empty or
                // malformed input reaches the server and any error message comes back as a toast.
                NetApi.bindPhone(sdk007_et_phone.getText().toString().trim(), verify_code.getText().toString().trim(), new JsonCallback<String>() {
                    @Override
                    public void onError(Exception e) {
                        ToastUtil.makeText(mContext,e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        // Static flag, so the bound state outlives this dialog instance.
                        GameSDKConstant.isPhoneBind = true;
                        ToastUtil.makeText(mContext,"绑定成功");
                        BindPhoneDialog.this.dismiss();
                    }
                });
            }
        });
        verifyCode = view.findViewById(R.id.tv_sdk007_verify_code);
        // The countdown is configured with 60*1000 = 60000 here, but start() runs only after a
        // successful SMS request.
        verifyCode.init(60*1000);
        verifyCode.setFocusable(true);
        verifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVerifyCode(sdk007_et_phone.getText().toString().trim());
            }
        });

        view.findViewById(R.id.sdk007_tv_cancel).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                dismiss();
            }
        });

    }


    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The popup opens after the dialog closes, whichever path triggered the close.
        if (!isPay){
            CertificateManager.showKefuPopupDialog(mContext);
        }

    }

    /**
     * Checks run in order: an empty number toasts and returns, then a number failing isPhoneLegal
     * toasts and returns. Neither case sends an SMS request or starts the countdown.
     */
    private void getVerifyCode(String phone){
        if(TextUtils.isEmpty(phone)){
            ToastUtil.makeText(mContext,"请输入手机号");
            return;
        }
        if (!PhoneFormatUtils.isPhoneLegal(phone)){
            ToastUtil.makeText(mContext,"请检查手机号码是否正确");
            return;
        }

        NetApi.bindPhoneSms(phone, new JsonCallback<String>() {
            @Override
            public void onError(Exception e) {
                ToastUtil.makeText(mContext,e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                // Starting only on success leaves the button ready to tap again after a failed
                // request.
                verifyCode.start();
                ToastUtil.makeText(mContext,"请注意查收手机验证码");
            }
        });

    }
}
