/*
 * Saves one UserInfo as Gson JSON under the user_info key of the SDK preferences file and reads it
 * back. A new save overwrites the old one, and before any save getUserInfo returns null.
 */
package com.norrazo.plugin.core.lib.login;

import android.content.Context;

import com.google.gson.Gson;
import com.norrazo.plugin.core.lib.bean.UserInfo;
import com.norrazo.plugin.core.lib.utils.SharedPreferencesUtils;

/**
 * Stores the UserInfo of the sub-account the player entered the game with.
 */
public class JYWanUserInfo {

    public static void saveUserInfo(Context context, UserInfo info) {
        SharedPreferencesUtils.getSp(context).edit().putString("user_info", new Gson().toJson(info)).apply();
    }

    public static UserInfo getUserInfo(Context context) {
        return new Gson().fromJson(SharedPreferencesUtils.getSp(context).getString("user_info", null), UserInfo.class);
    }
}
