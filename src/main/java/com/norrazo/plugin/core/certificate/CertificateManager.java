/*
 * Static coordinator for the dialogs shown after login: real-name certification, the
 * customer-service popup, phone binding, rebate activities and notices. certificateSwitch uses
 * GameSDKConstant.isCertificate and the user's age_status to decide whether to show
 * CertificateDialog, report login success, or block play. The popup chain runs from
 * showKefuPopupDialog to its close callback, then to showRebateActivitiesDialog, which may fall
 * back to showNoticeDialog. Each step posts its UI work to the Activity's UI thread. The static
 * fields hold process-wide state, and the once-per-day and once-per-account limits are stored
 * through SharedPreferencesUtils.
 */
package com.norrazo.plugin.core.certificate;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.norrazo.plugin.core.lib.bean.UserInfo;
import com.norrazo.plugin.core.lib.constant.GameSDKConstant;
import com.norrazo.plugin.core.lib.game.JYLoginManager;
import com.norrazo.plugin.core.lib.login.JYWanUserInfo;
import com.norrazo.plugin.core.lib.login.LoginPresenterListener;
import com.norrazo.plugin.core.lib.user.NoticeWebDialog;
import com.norrazo.plugin.core.lib.user.RebateActivitiesWebDialog;
import com.norrazo.plugin.core.lib.utils.SharedPreferencesUtils;
import com.norrazo.plugin.core.lib.utils.ToastUtil;
import com.norrazo.plugin.core.net.JsonCallback;
import com.norrazo.plugin.core.net.NetApi;
import com.norrazo.plugin.windows.BindPhoneDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CertificateManager {
    /**
     * Replaced each time certificateSwitch shows a dialog; nothing here clears it.
     */
    public static CertificateDialog currentCertificateDialog;
    /**
     * Tracks the popup on screen so a new one can close the old one first; it is read and written
     * only inside runOnUiThread runnables, and cleared by the popup's close callback or
     * dismissKefuPopupDialog.
     */
    private static KefuPopupDialog currentKefuPopupDialog;
    /**
     * The outward success callback; the certificate dialog's listener forwards to it, so it must
     * be set before certificateSwitch or success is dropped silently.
     */
    public static LoginPresenterListener loginListener;

    public static void certificateSwitch(Context context) {
        String age_status = JYLoginManager.getUserInfo().getAge_status();
        //需要认证开启且为未认证状态（"0"）才开启认证流程；
        if (GameSDKConstant.isCertificate && !TextUtils.isEmpty(age_status) && age_status.equals("0")) {
            CertificateManager.currentCertificateDialog = new CertificateDialog(context);
            // This reads CertificateManager.loginListener when called, not when created, so a
            // listener assigned later is still reached.
            CertificateDialog.loginListener = new LoginPresenterListener() {
                @Override
                public void loginSuccess() {
                    if (loginListener != null) {
                        loginListener.loginSuccess();
                    }
                }
            };
            CertificateManager.currentCertificateDialog.show();
        } else {
            // Only an empty status or "3" blocks play here.
            if (!TextUtils.isEmpty(age_status) && !"3".equals(age_status)) {
                if (loginListener != null) {
                    loginListener.loginSuccess();
                }
            } else {
                ProhibitPlayDialog prohibitPlayDialog = new ProhibitPlayDialog(context);
                prohibitPlayDialog.show();
            }


        }
    }

    /**
     * 显示客服弹窗
     * 条件：已登录 && 开关开启 && 图片不为空 && 客服备注信息不为空时才展示
     */
    public static void showKefuPopupDialog(Context mContext) {

        // An Activity is required for runOnUiThread and the lifecycle checks; any other context
        // returns without showing anything, including the rebate and notice chain.
        if (!GameSDKConstant.isLogin || !(mContext instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) mContext;
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // With the popup off or missing its image or remark, the chain goes straight to rebate
        // activities, in non-float mode.
        if (!GameSDKConstant.KEFU_POPUP_SWITCH || TextUtils.isEmpty(GameSDKConstant.KEFU_POPUP_IMG) || TextUtils.isEmpty(GameSDKConstant.KEFU_POPUP_REMARK)) {
            // 客服弹窗未开启，继续显示公告/活动通告
            showRebateActivitiesDialog(mContext, false);
            return;
        }

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Checked again because the runnable may run later, after the activity finished or
                // the user logged out.
                if (activity.isFinishing() || activity.isDestroyed() || !GameSDKConstant.isLogin) {
                    return;
                }

                // 若已有客服弹窗，先关闭
                if (currentKefuPopupDialog != null && currentKefuPopupDialog.isShowing()) {
                    // Calling dismiss directly does not go through the old popup's close(), so its
                    // close callback does not run and only the new popup continues the chain.
                    currentKefuPopupDialog.dismiss();
                }

                // 创建并显示客服弹窗
                KefuPopupDialog popupDialog = new KefuPopupDialog(mContext);
                popupDialog.setOnCloseListener(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before chaining, so the popup that has closed is not treated as
                        // still showing.
                        currentKefuPopupDialog = null;
                        // 关闭后继续显示公告/活动通告
                        if (GameSDKConstant.isLogin) {
                            showRebateActivitiesDialog(mContext, false);
                        }
                    }
                });
                currentKefuPopupDialog = popupDialog;
                popupDialog.show();
            }
        });
    }

    /**
     * 关闭客服弹窗
     */
    public static void dismissKefuPopupDialog(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // dismiss skips KefuPopupDialog.close(), so closing the popup this way never
                // starts the rebate and notice chain.
                if (currentKefuPopupDialog != null && currentKefuPopupDialog.isShowing()) {
                    currentKefuPopupDialog.dismiss();
                }
                currentKefuPopupDialog = null;
            }
        });
    }

    /**
     * 显示绑定手机弹窗
     *
     * @return 如果显示了弹窗返回true，否则返回false
     */
    public static boolean showBindPhoneDialog(Context mContext, boolean isLogout) {
        // A bound phone short-circuits, even when isLogout is true.
        if (GameSDKConstant.isPhoneBind) { //已绑定手机号不在弹窗
            return false;
        }
        UserInfo userInfo = JYWanUserInfo.getUserInfo(mContext);
        if (userInfo == null) {
            return false;
        }
        String account = userInfo.getAccount();
        // Per-account flag; a missing user info returns false before this read.
        boolean showBindPhone = SharedPreferencesUtils.getInstance().getIsRegisterBind(mContext, account);
        if (isLogout || showBindPhone) {
            BindPhoneDialog bindPhoneDialog = new BindPhoneDialog(mContext, isLogout);
            bindPhoneDialog.show();
            // The flag is cleared after showing, so the registration prompt appears once per
            // account; isLogout still forces the dialog every time.
            SharedPreferencesUtils.getInstance().setIsRegisterBind(mContext, account, false);
            return true;
        }
        return false;
    }

    /**
     * 显示公告
     */
    public static void showNoticeDialog(final Context mContext, final boolean isFloat) {
        // Non-Activity contexts do nothing.
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Float mode ignores the switch and the daily limit, and records no date.
                    if (isFloat) {
                        NoticeWebDialog mNoticeDialog = new NoticeWebDialog(mContext);
                        mNoticeDialog.show();
                        return;
                    }
                    // At most once per calendar day per NoticeUrl: if the stored yyyyMMdd string
                    // equals getDate(), the notice is skipped; a new URL has its own stored date,
                    // so it shows again that day.
                    if (GameSDKConstant.NoticeSwitch && !TextUtils.isEmpty(GameSDKConstant.NoticeUrl) && !(CertificateManager.getDate().equals(SharedPreferencesUtils.getInstance().getShowNoticeDate(mContext, GameSDKConstant.NoticeUrl)))) {
                        NoticeWebDialog mNoticeDialog = new NoticeWebDialog(mContext);
                        mNoticeDialog.show();

                        // The date is stored only after show, so a skipped notice does not update
                        // it.
                        SharedPreferencesUtils.getInstance().setShowNoticeDate(mContext, GameSDKConstant.NoticeUrl, CertificateManager.getDate());
                    }
                }
            });
        }
    }

    /**
     * 显示返利活动弹窗，不满足条件时改为显示公告
     */
    public static void showRebateActivitiesDialog(final Context mContext, final boolean isFloat) {
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (isFloat) {
                        RebateActivitiesWebDialog mRebateActivitiesNoticeDialog = new RebateActivitiesWebDialog(mContext);
                        mRebateActivitiesNoticeDialog.isFloat = isFloat;
                        mRebateActivitiesNoticeDialog.show();
                        return;
                    }
                    // The rebate dialog shows only while NOTICE_NUMS is on and the ACTIVITY_NOTICE
                    // flag is not stored as true; this method never writes that flag.
                    if (GameSDKConstant.NOTICE_NUMS) {
                        if (!SharedPreferencesUtils.getInstance().getShowRebateActivities(mContext, GameSDKConstant.ACTIVITY_NOTICE)) {
                            RebateActivitiesWebDialog mRebateActivitiesNoticeDialog = new RebateActivitiesWebDialog(mContext);
                            mRebateActivitiesNoticeDialog.isFloat = isFloat;
                            mRebateActivitiesNoticeDialog.show();
                        } else {
                            // showNoticeDialog posts again with runOnUiThread; since this code
                            // already runs on the UI thread, Android runs that runnable at once.
                            showNoticeDialog(mContext, isFloat);
                        }
                    } else {
                        showNoticeDialog(mContext, isFloat);
                    }
                }
            });
        }
    }

    /*
    实名认证
     */
    public static void realNameVerify(Context context, String idNumber, String realname, JsonCallback<String> callback) {
        // The ID number is checked first, so with both fields empty only its prompt shows; the
        // callback is never invoked when validation fails.
        if (TextUtils.isEmpty(idNumber)) {
            ToastUtil.makeText(context, "请填写身份证号");
            return;
        }
        if (TextUtils.isEmpty(realname)) {
            ToastUtil.makeText(context, "请填写真实姓名");
            return;
        }
        NetApi.JYRealNameVerify(idNumber, realname, callback);
    }

    public static String getDate() {
        // A new formatter per call means no SimpleDateFormat is shared; the default time zone is
        // used, so the day changes with the device clock.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        Date curDate = new Date();
        return formatter.format(curDate);
    }

}
