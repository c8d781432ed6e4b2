/*
 * The last phone and account that logged in, each with its login token, and the account that the
 * auto-login dialog welcomes back.
 */
package com.norrazo.plugin.core.lib.game;

import android.content.Context;
import android.text.TextUtils;

import com.norrazo.plugin.core.lib.bean.JYWanAccount;
import com.norrazo.plugin.core.lib.bean.JYWanPhone;
import com.norrazo.plugin.core.lib.bean.JYWanUserName;
import com.norrazo.plugin.core.lib.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Every value lives in the single SharedPreferences that SharedPreferencesUtils.getSp returns,
 * under fixed keys; getters return "" for a key that was never saved.
 */
public class PlayerAccountManager {

    public static void savePhone(Context context, JYWanPhone phone) {
        // Phone and token go into one edit, so they are saved together; apply updates memory at
        // once and writes to disk in the background, and a new phone replaces the last one.
        SharedPreferencesUtils.getSp(context).edit().putString("phone", phone.getPhone())
                .putString("phone_token", phone.getToken()).apply();
    }

    public static void saveUsername(Context context, JYWanUserName username) {
        SharedPreferencesUtils.getSp(context).edit().putString("username", username.getUsername())
                .putString("username_token", username.getToken()).apply();
    }

    /**
     * Saving again overwrites the previous welcome account.
     */
    public static void saveWelcomeAccount(Context context, String account) {
        SharedPreferencesUtils.getSp(context).edit().putString("welcome_account", account).apply();
    }

    public static String getWelcomeAccount(Context context) {
        return SharedPreferencesUtils.getSp(context).getString("welcome_account", "");
    }

    public static String getPhone(Context context) {
        return SharedPreferencesUtils.getSp(context).getString("phone", "");
    }

    public static String getPhoneToken(Context context) {
        return SharedPreferencesUtils.getSp(context).getString("phone_token", "");
    }

    public static String getUsername(Context context) {
        return SharedPreferencesUtils.getSp(context).getString("username", "");
    }

    public static String getUsernameToken(Context context) {
        return SharedPreferencesUtils.getSp(context).getString("username_token", "");
    }

    /**
     * The saved logins, the account one first.
     */
    public static List<JYWanAccount> getAccountList(Context context) {
        // Each entry has an empty pwd, since only accounts and tokens are stored; with username
        // abc and a phone saved, the list is [abc, phone], with neither it is empty, and the same
        // value saved as both appears twice.
        List<JYWanAccount> list = new ArrayList<>();
        // TextUtils.isEmpty treats null the same as "", though the getters never return null.
        if (!TextUtils.isEmpty(getUsername(context))) {
            list.add(new JYWanAccount(getUsername(context), ""));
        }
        if (!TextUtils.isEmpty(getPhone(context))) {
            list.add(new JYWanAccount(getPhone(context), ""));
        }
        return list;
    }
}
