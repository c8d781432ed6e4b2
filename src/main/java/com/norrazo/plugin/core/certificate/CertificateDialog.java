/*
 * Presents a real-name form (name and ID number) and submits it through
 * CertificateManager.realNameVerify. On success it fetches the user info again with the login
 * token and the app token, then closes and calls CertificateManager.certificateSwitch so the new
 * age status picks the next step. If that fetch fails, it reports login success through the static
 * loginListener. An error whose message contains the success text counts as verified: the dialog
 * closes and ProhibitPlayDialog opens. loginListener is static, so every instance shares the one
 * that certificateSwitch sets just before showing a dialog.
 */
package com.norrazo.plugin.core.certificate;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norrazo.plugin.R;
import com.norrazo.plugin.core.data.JYWanToken;
import com.norrazo.plugin.core.lib.constant.GameSDKConstant;
import com.norrazo.plugin.core.lib.game.JYLoginManager;
import com.norrazo.plugin.core.lib.listener.OnMultiClickListener;
import com.norrazo.plugin.core.lib.login.LoginPresenter;
import com.norrazo.plugin.core.lib.login.LoginPresenterListener;
import com.norrazo.plugin.core.lib.utils.ToastUtil;
import com.norrazo.plugin.core.net.JsonCallback;
import com.norrazo.plugin.libs.event.bean.DismissDialog;
import com.norrazo.plugin.windows.BaseDialog;
import com.suny.io.reactivex.rxjava3.functions.Consumer;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CertificateDialog extends BaseDialog {
    /**
     * Shared by all instances, and each certificateSwitch that shows a dialog replaces it; when it
     * is null, the fetch-failure path reports nothing.
     */
    public static LoginPresenterListener loginListener;
    public CertificateDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayout() {
        return R.layout.sdk007_dialog_certificate;
    }

    @Override
    public void initView(View view) {
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {


            }
        });
        Button btn = view.findViewById(R.id.btn_platform_realname);
        EditText et_name = view.findViewById(R.id.et_name);
        EditText et_id_card = view.findViewById(R.id.et_id_card);
        btn.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Both fields are trimmed, so whitespace-only input counts as empty;
                // realNameVerify then shows a prompt and never calls back.
                String idNumber = et_id_card.getText().toString().trim();
                String realname = et_name.getText().toString().trim();
                CertificateManager.realNameVerify(mContext, idNumber, realname, new JsonCallback<String>() {
                    @Override
                    public void onError(Exception e) {
                        String message = e.getMessage();
                        // The error text is always toasted, even when it is the success text
                        // handled below.
                        ToastUtil.makeText(mContext, e.getMessage());
                        // The null check is needed because an exception may carry no message; only
                        // a message containing the same text that onResponse toasts leads to
                        // closing this dialog and showing the play restriction dialog.
                        if (message != null && message.contains("认证成功")) {
                            dismiss();
                            ProhibitPlayDialog prohibitPlayDialog = new ProhibitPlayDialog(mContext);

                            prohibitPlayDialog.show();
                        }
                    }

                    @Override
                    public void onResponse(String data) {
                        ToastUtil.makeText(mContext, "认证成功");
                        JYWanToken jyWanToken = new JYWanToken();
                        // The user info request carries both the login token and the app token.
                        jyWanToken.setToken(JYLoginManager.getLoginToken());
                        jyWanToken.setHezi_token(GameSDKConstant.APP_Token);
                        // On success this dialog closes and certificateSwitch reads the refreshed
                        // age_status: "0" opens a new certificate dialog, "3" or empty opens
                        // ProhibitPlayDialog, and any other value reports login success.
                        LoginPresenter.getUserInfo(jyWanToken).subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) {
                                dismiss();
                                CertificateManager.certificateSwitch(mContext);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                // When the refresh fails, age_status is not checked again and
                                // login success is reported directly.
                                if (loginListener != null) {
                                    loginListener.loginSuccess();
                                }
                            }
                        });

                    }
                });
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
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DismissDialog dialog) {
    }
}
