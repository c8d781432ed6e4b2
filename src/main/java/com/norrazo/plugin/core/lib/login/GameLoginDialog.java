/*
 * Login dialog with three tabs, phone, username and box app, whose pages share one container. Tab
 * clicks call switchNewPage, which hides the old page before showing the new one, and
 * setTextSizeAndSelect, which restyles the tab row. The last dialog shown is kept statically so
 * the box app's return intent can reach its app page. A UserLogin event closes the dialog.
 */
package com.norrazo.plugin.core.lib.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrazo.plugin.R;
import com.norrazo.plugin.core.lib.constant.GameSDKConstant;
import com.norrazo.plugin.core.lib.listener.OnMultiClickListener;
import com.norrazo.plugin.core.lib.login.model.JYLoginByApp;
import com.norrazo.plugin.core.lib.login.model.JYLoginByPhone;
import com.norrazo.plugin.core.lib.login.model.JYLoginByPhone2;
import com.norrazo.plugin.core.lib.login.model.JYLoginByUserName;
import com.norrazo.plugin.libs.event.bean.UserLogin;
import com.norrazo.plugin.libs.framework.fragment.YTSFragment;
import com.norrazo.plugin.windows.BaseDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录弹窗：手机登录、账密登录、盒子登录三个标签共用一个页面容器；登录成功（UserLogin）后关闭。
 */
public class GameLoginDialog extends BaseDialog {
    /**
     * The dialog shown last, which the box app's return intent is handed to.
     */
    private static GameLoginDialog current;

    /**
     * Holds only the view of currentPage; switchNewPage empties it before each add.
     */
    private ViewGroup container;
    private TextView sdk007_phone_login, sdk007_username_login, sdk007_app_login;
    /**
     * Typed as YTSFragment because it holds either JYLoginByPhone or JYLoginByPhone2, chosen by
     * is_low_game.
     */
    private YTSFragment loginByPhone;
    private JYLoginByUserName loginByUserName;
    private JYLoginByApp loginByApp;
    private YTSFragment currentPage;

    public GameLoginDialog(Context context) {
        super(context);
        setCancelable(false);
    }

    public static void showLoginDialog(Activity activity) {
        // Each call replaces current, so onNewIntent reaches only the newest dialog.
        current = new GameLoginDialog(activity);
        current.show();
    }

    /**
     * 盒子登录返回
     */
    public static void onNewIntent(Intent intent) {
        // Once that dialog is closed, the intent is ignored.
        if (current != null && current.isShowing()) {
            current.loginByApp.quickLogin(intent);
        }
    }

    @Override
    public int getLayout() {
        return R.layout.sdk007_dialog_game_login;
    }

    @Override
    public void initView(View view) {
        container = view.findViewById(R.id.sdk007_login_container);
        sdk007_phone_login = view.findViewById(R.id.sdk007_phone_login);
        sdk007_username_login = view.findViewById(R.id.sdk007_username_login);
        sdk007_app_login = view.findViewById(R.id.sdk007_app_login);

        // Built before the phone page, which takes it as its last argument.
        loginByUserName = new JYLoginByUserName(this, sdk007_phone_login, sdk007_username_login, null, null);
        if (GameSDKConstant.is_low_game == 1) {
            loginByPhone = new JYLoginByPhone2();
        } else {
            loginByPhone = new JYLoginByPhone(this, sdk007_phone_login, sdk007_username_login, null, loginByUserName);
        }
        loginByApp = new JYLoginByApp();

        sdk007_phone_login.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                switchNewPage(loginByPhone);
                // Only JYLoginByPhone has resetNormalShow; JYLoginByPhone2 is shown as is.
                if (loginByPhone instanceof JYLoginByPhone) {
                    ((JYLoginByPhone) loginByPhone).resetNormalShow();
                }
                setTextSizeAndSelect(sdk007_phone_login);
            }
        });
        sdk007_username_login.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                switchNewPage(loginByUserName);
                loginByUserName.resetNormalShow();
            }
        });
        sdk007_app_login.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                switchNewPage(loginByApp);
                setTextSizeAndSelect(sdk007_app_login);
            }
        });
        // Opens on the phone tab.
        switchNewPage(loginByPhone);
        setTextSizeAndSelect(sdk007_phone_login);
    }

    public void switchNewPage(YTSFragment page) {
        // currentPage is null only on the first switch, so there is nothing to hide then.
        if (currentPage != null) {
            currentPage.onHide();
        }
        container.removeAllViews();
        // The page supplies its view for this container. Switching back to the same page hides it,
        // re-adds its view and shows it again.
        container.addView(page.getView(mContext, container));
        currentPage = page;
        page.onShow();
    }

    public void setTextSizeAndSelect(TextView selected) {
        // The selected tab gets the selected state, 16 sp text and blue; the other two get 14 sp
        // and grey.
        for (TextView tab : new TextView[]{sdk007_phone_login, sdk007_username_login, sdk007_app_login}) {
            tab.setSelected(tab == selected);
            tab.setTextSize(tab == selected ? 16 : 14);
            tab.setTextColor(tab == selected ? Color.parseColor("#1E88E5") : Color.parseColor("#666666"));
        }
    }

    /**
     * ThreadMode.MAIN has EventBus deliver the event on the main thread, where dismiss must run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLogin(UserLogin userLogin) {
        dismiss();
    }
}
