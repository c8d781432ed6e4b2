/*
 * The SDK as the game calls it: init once with the game activity, its app id, the init URL of the
 * SDK's server and a listener; then login, logout, and onNewIntent from the activity's own
 * onNewIntent, which brings the box app's answer back. init applies the server's config to the
 * switches in GameSDKConstant and offers an update when the server names a newer SDK version.
 */
package com.norrazo.plugin.api;

import android.app.Activity;
import android.content.Intent;

import com.norrazo.plugin.core.api.CPCallback;
import com.norrazo.plugin.core.api.SDK007;
import com.norrazo.plugin.core.data.InItResult;
import com.norrazo.plugin.core.data.SDKUpdate;
import com.norrazo.plugin.core.download.SDKGameConfig007;
import com.norrazo.plugin.core.download.SDKUpdateDialog;
import com.norrazo.plugin.core.lib.constant.GameSDKConstant;
import com.norrazo.plugin.core.lib.login.GameLoginDialog;
import com.norrazo.plugin.core.lib.login.LoginPresenter;
import com.norrazo.plugin.core.lib.utils.Log91;
import com.norrazo.plugin.core.lib.utils.ToastUtil;
import com.norrazo.plugin.core.net.JsonCallback;
import com.norrazo.plugin.core.net.NetApi;

public class SDK007Plugin {
    /**
     * 公司 id，初始化前为 ""
     */
    public static String company_id = "";
    public static String login_logo;
    public static Activity activity;

    public static void init(final Activity activity, String appId, String initUrl, SDK007Listener listener) {
        SDK007Plugin.activity = activity;
        SDK007.getInstance().setActivity(activity);
        SDKGameConfig007.appId = appId;
        CPCallback.listener = listener;
        NetApi.init(initUrl, new JsonCallback<InItResult>() {
            @Override
            public void onError(Exception e) {
                Log91.e("初始化失败：" + e.getMessage());
                ToastUtil.makeText(activity, "初始化失败：" + e.getMessage());
            }

            @Override
            public void onResponse(InItResult result) {
                company_id = result.getCompany_id() == null ? "" : result.getCompany_id();
                login_logo = result.getLogin_logo();
                GameSDKConstant.isCertificate = result.getReal_name_auth() == 1;
                GameSDKConstant.isForceBindPhone = result.getBind_phone() == 1;
                GameSDKConstant.NoticeSwitch = result.getNotice_switch() == 1;
                GameSDKConstant.NoticeUrl = result.getNotice_url();
                GameSDKConstant.NOTICE_NUMS = result.getNotice_nums() > 0;
                GameSDKConstant.ACTIVITY_NOTICE = result.getActivity_notice();
                GameSDKConstant.KEFU_POPUP_SWITCH = result.getKefu_popup_switch() == 1;
                GameSDKConstant.KEFU_POPUP_IMG = result.getKefu_popup_img();
                GameSDKConstant.KEFU_POPUP_REMARK = result.getKefu_popup_remark();
                GameSDKConstant.app_download_url = result.getApp_download_url();
                GameSDKConstant.is_low_game = result.getIs_low_game();
                SDKUpdate update = result.getGame_source_info();
                if (update != null && update.getSdk_version() > GameSDKConstant.sdkVersionCode) {
                    SDKUpdateDialog.makeDialog(activity, update.getUrl(), update.getTips(), update.getSdk_version()).show();
                }
            }
        });
    }

    public static void login() {
        LoginPresenter.instance().doLogin(activity);
    }

    public static void logout() {
        LoginPresenter.instance().doLogout(activity);
    }

    /**
     * 盒子登录返回：intent 带 sdk_token、hezi_token
     */
    public static void onNewIntent(Intent intent) {
        GameLoginDialog.onNewIntent(intent);
    }
}
