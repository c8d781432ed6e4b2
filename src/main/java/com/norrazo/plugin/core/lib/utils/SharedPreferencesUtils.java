/*
 * The SDK's stored state, all in one preferences file: login flags, the last login type, the
 * quick-register credentials, the history accounts and the once-a-day notice dates. Keyed values
 * (register flags, notice dates) are stored under a prefix plus the given key.
 */
package com.norrazo.plugin.core.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norrazo.plugin.core.lib.bean.JYWanAccount;

import java.util.ArrayList;
import java.util.List;

public class SharedPreferencesUtils {
    /**
     * Every key in this class lives in this one preferences file, which other classes also read
     * through getSp.
     */
    public static final String FILE_NAME = "sdk007_config";
    private static SharedPreferencesUtils instance;

    /**
     * Lazily created shared instance. The methods hold no state of their own; every value comes
     * from the file.
     */
    public static SharedPreferencesUtils getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesUtils();
        }
        return instance;
    }

    public static SharedPreferences getSp(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public boolean getIsThreeLogin(Context context) {
        return getSp(context).getBoolean("is_three_login", false);
    }

    public boolean getAutoLogin(Context context) {
        // A missing key reads as true, so auto-login is on until false is stored.
        return getSp(context).getBoolean("auto_login", true);
    }

    public boolean getIsLogout(Context context) {
        return getSp(context).getBoolean("is_logout", false);
    }

    public void setIsLogout(Context context, boolean isLogout) {
        getSp(context).edit().putBoolean("is_logout", isLogout).apply();
    }

    /**
     * 1 账号密码登录，2 手机验证码登录
     */
    public int getLastLoginType(Context context) {
        // A missing key reads as 0, which matches neither listed type, when none was saved.
        return getSp(context).getInt("last_login_type", 0);
    }

    public void setLastLoginType(Context context, int type) {
        getSp(context).edit().putInt("last_login_type", type).apply();
    }

    public boolean getIsRegister(Context context, String account) {
        // The account is appended to the key; for example, account abc reads is_register_abc.
        // Unknown accounts read false.
        return getSp(context).getBoolean("is_register_" + account, false);
    }

    public void setIsRegister(Context context, String account, boolean isRegister) {
        getSp(context).edit().putBoolean("is_register_" + account, isRegister).apply();
    }

    public boolean getIsRegisterBind(Context context, String account) {
        return getSp(context).getBoolean("is_register_bind_" + account, false);
    }

    public void setIsRegisterBind(Context context, String account, boolean show) {
        getSp(context).edit().putBoolean("is_register_bind_" + account, show).apply();
    }

    public void setQuickParam(Context context, String account, String password) {
        // Both values are written in one edit, so they are stored together.
        getSp(context).edit().putString("quick_account", account).putString("quick_password", password).apply();
    }

    public String getQuickParamAccount(Context context) {
        return getSp(context).getString("quick_account", "");
    }

    public String getQuickParamPassword(Context context) {
        return getSp(context).getString("quick_password", "");
    }

    public String getShowNoticeDate(Context context, String noticeUrl) {
        // Keyed by the notice URL, so each notice keeps its own date; an unseen URL reads as an
        // empty string.
        return getSp(context).getString("notice_date_" + noticeUrl, "");
    }

    public void setShowNoticeDate(Context context, String noticeUrl, String date) {
        getSp(context).edit().putString("notice_date_" + noticeUrl, date).apply();
    }

    public boolean getShowRebateActivities(Context context, String activityNotice) {
        return getSp(context).getBoolean("rebate_activities_" + activityNotice, false);
    }

    public boolean getPrivacyAgree(Context context) {
        return getSp(context).getBoolean("privacy_agree", false);
    }

    public void setPrivacyAgree(Context context, boolean agree) {
        getSp(context).edit().putBoolean("privacy_agree", agree).apply();
    }

    /**
     * Newest first; saving an account again moves it to the front with its new password.
     */
    public void saveHistoryAccount(Context context, String account, String pwd) {
        // Example: with history [b, a], saving a again gives [a, b], with a's new password.
        List<JYWanAccount> list = getHistoryAccountList(context);
        deleteFrom(list, account);
        list.add(0, new JYWanAccount(account, pwd));
        putHistory(context, list);
    }

    public List<JYWanAccount> getHistoryAccountList(Context context) {
        // Gson yields null for a stored JSON null. The guard returns an empty list instead, so
        // callers can add to it.
        List<JYWanAccount> list = new Gson().fromJson(getSp(context).getString("history_accounts", "[]"),
                new TypeToken<List<JYWanAccount>>() {
                }.getType());
        return list == null ? new ArrayList<JYWanAccount>() : list;
    }

    public void deleteHistoryAccount(Context context, String account) {
        List<JYWanAccount> list = getHistoryAccountList(context);
        deleteFrom(list, account);
        putHistory(context, list);
    }

    private static void deleteFrom(List<JYWanAccount> list, String account) {
        // Walks backwards so that removing index i does not shift the entries still to check.
        // Every entry with the account is removed, not only the first.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getAccount().equals(account)) {
                list.remove(i);
            }
        }
    }

    private void putHistory(Context context, List<JYWanAccount> list) {
        // Rewrites the whole list as one JSON string; apply updates memory at once and the disk
        // later.
        getSp(context).edit().putString("history_accounts", new Gson().toJson(list)).apply();
    }
}
