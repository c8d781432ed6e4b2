/*
 * Greets the player with the saved account and logs in with the stored token as soon as the view
 * is built. The JYWanLoginModel result decides the next step: a login list opens
 * AccountChooseDialog in auto mode, and a toast message falls back to GameLoginDialog. The switch
 * button skips straight to GameLoginDialog. Each path dismisses this dialog first.
 */
package com.norrazo.plugin.core.lib.login;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.norrazo.plugin.R;
import com.norrazo.plugin.core.data.LoginResult;
import com.norrazo.plugin.core.lib.game.PlayerAccountManager;
import com.norrazo.plugin.core.lib.listener.OnMultiClickListener;
import com.norrazo.plugin.core.lib.login.model.JYWanLoginModel;
import com.norrazo.plugin.core.lib.utils.ToastUtil;
import com.norrazo.plugin.libs.framework.livedata.Observer;
import com.norrazo.plugin.libs.framework.viewmodel.ViewModelProvider;
import com.norrazo.plugin.windows.BaseDialog;

/**
 * 自动登录：欢迎回来，用上次登录保存的 token 登录；也可切换账号进入登录弹窗。
 */
public class AutoLoginDialog extends BaseDialog {

    public AutoLoginDialog(Context context) {
        super(context);
        // Not cancelable, so the player leaves only through a login answer or the switch button.
        setCancelable(false);
    }

    public static void showAutoDialog(Activity activity) {
        new AutoLoginDialog(activity).show();
    }

    @Override
    public int getLayout() {
        return R.layout.sdk007_dialog_auto_login;
    }

    @Override
    public void initView(View view) {
        TextView welcome = view.findViewById(R.id.sdk007_tv_welcome);
        welcome.setText("欢迎回来，" + PlayerAccountManager.getWelcomeAccount(mContext));
        view.findViewById(R.id.sdk007_btn_switch_account).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                dismiss();
                // The cast needs mContext to be an Activity; showAutoDialog always builds the
                // dialog from one.
                GameLoginDialog.showLoginDialog((Activity) mContext);
            }
        });

        // Both observers are attached before doLoginByToken starts, so the answer finds them in
        // place.
        JYWanLoginModel loginModel = new ViewModelProvider(this).get(JYWanLoginModel.class);
        // An answer that arrives after the player switched account is dropped.
        loginModel.getLoginListData().observe(this, new Observer<LoginResult>() {
            @Override
            public void onChanged(LoginResult loginResult) {
                if (!isShowing()) return;
                dismiss();
                AccountChooseDialog accountChooseDialog = new AccountChooseDialog(mContext, loginResult);
                accountChooseDialog.setAuto(true);
                accountChooseDialog.show();
            }
        });
        loginModel.getLoginToast().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                if (!isShowing()) return;
                dismiss();
                ToastUtil.makeText(mContext, s);
                GameLoginDialog.showLoginDialog((Activity) mContext);
            }
        });
        // Starts the token login; the result arrives through one of the two observers above.
        loginModel.doLoginByToken(mContext);
    }
}
