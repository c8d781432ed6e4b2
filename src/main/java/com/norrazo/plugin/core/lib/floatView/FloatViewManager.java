/*
 * A floating ball with a menu, added over the game activity's content. getInstance keeps one
 * manager and replaces it whenever it is asked for a different activity, so each activity gets its
 * own view. show inflates and wires the view only on its first call, and every call then resets it
 * to a visible ball with the menu collapsed; hide leaves the view attached but GONE. The menu
 * buttons open the notice and rebate dialogs through CertificateManager, or ask LoginPresenter to
 * switch sub-account using the user info that JYWanUserInfo returns for the activity.
 */
package com.norrazo.plugin.core.lib.floatView;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norrazo.plugin.R;
import com.norrazo.plugin.core.certificate.CertificateManager;
import com.norrazo.plugin.core.lib.bean.UserInfo;
import com.norrazo.plugin.core.lib.listener.OnMultiClickListener;
import com.norrazo.plugin.core.lib.login.JYWanUserInfo;
import com.norrazo.plugin.core.lib.login.LoginPresenter;
import com.norrazo.plugin.libs.event.bean.PopChangeChild;

/**
 * 悬浮球：登录后浮在游戏界面上，点开菜单可看公告、活动，或切换小号。
 */
public class FloatViewManager {
    private static FloatViewManager instance;
    private final Activity activity;
    private View floatView;
    private View menu;

    private FloatViewManager(Activity activity) {
        this.activity = activity;
    }

    public static FloatViewManager getInstance(Context ctx) {
        // Compares by identity, and ctx must be an Activity or the cast throws; a replaced
        // manager's view stays in its old activity.
        if (instance == null || instance.activity != ctx) {
            instance = new FloatViewManager((Activity) ctx);
        }
        return instance;
    }

    public void show() {
        if (floatView == null) {
            // Inflated without a parent; addContentView below supplies the layout params.
            floatView = LayoutInflater.from(activity).inflate(R.layout.sdk007_float_view, null);
            menu = floatView.findViewById(R.id.sdk007_float_menu);
            floatView.findViewById(R.id.sdk007_float_ball).setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    // Toggles between VISIBLE and GONE, so a hidden menu takes up no layout space.
                    menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            });
            floatView.findViewById(R.id.sdk007_float_notice).setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    CertificateManager.showNoticeDialog(activity, true);
                }
            });
            floatView.findViewById(R.id.sdk007_float_activity).setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    CertificateManager.showRebateActivitiesDialog(activity, true);
                }
            });
            floatView.findViewById(R.id.sdk007_float_change).setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    UserInfo info = JYWanUserInfo.getUserInfo(activity);
                    // Passes the current sub-account's id and nickname to the switch request.
                    LoginPresenter.popChangeChild(new PopChangeChild(info.small_id, info.nickname));
                }
            });
            // Added only once per manager, at the start edge and vertically centred, over the
            // views already in the activity's content.
            activity.addContentView(floatView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
        }
        // Every show starts with the menu collapsed, even if it was left open before hide.
        menu.setVisibility(View.GONE);
        floatView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (floatView != null) {
            // Calling hide before show does nothing.
            floatView.setVisibility(View.GONE);
        }
    }
}
