/*
 * Holds process-wide login, notice and tip state as public static fields, so any class can read or
 * overwrite them, with no synchronization. Until something assigns them, they keep the defaults
 * shown: false, empty strings, 0, or "0" for initSuccessTime.
 */
package com.norrazo.plugin.core.lib.constant;

public class GameSDKConstant {
    public static boolean isPhoneBind = false;
    public static boolean hideFloat = false;
    public static String GAME_NAME = "";
    public static String idCard = "";
    public static String realName = "";
    public static int is_low_game = 0;
    public static String TIPS = "";
    public static String WELFARE_TIPS = "";
    public static String COUPON_TIPS = "";
    public static String SMALL_TIP = "";
    public static boolean isLogin = false;
    public static String initSuccessTime = "0";
    public static boolean isForceBindPhone = false;
    public static String app_download_url = "";
    public static boolean isLogining = false;
    public static String APP_Token = "";
    public static String KEFU_POPUP_REMARK = "";
    public static String KEFU_POPUP_IMG = "";
    public static boolean KEFU_POPUP_SWITCH = false;
    public static String ACTIVITY_NOTICE = "";
    /**
     * These are the only final values here. sdkVersionCode 125 is sdkVersion "1.2.5" with the dots
     * removed, so change both together.
     */
    public static final String sdkVersion = "1.2.5";
    public static final int sdkVersionCode = 125;
    public static final int POLL_MAX_LOADIMAGE_NUM = 8;
    public static boolean isCertificate = false;
    public static boolean NOTICE_NUMS = false;
    public static boolean NoticeSwitch = false;
    public static String NoticeUrl = "";

}
