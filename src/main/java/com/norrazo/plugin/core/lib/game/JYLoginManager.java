/*
 * The login in progress: its token, the account's user info, its sub-accounts and the token of the
 * chosen sub-account.
 */
package com.norrazo.plugin.core.lib.game;

import com.norrazo.plugin.core.data.JYUserInfo;
import com.norrazo.plugin.core.data.LoginResult;
import com.norrazo.plugin.core.data.SmallRole;

import java.util.List;

/**
 * All state is static and shared by every caller; each field is null until its setter runs, and
 * every setter simply overwrites the previous value.
 */
public class JYLoginManager {
    private static String loginToken;
    private static JYUserInfo userInfo;
    private static List<SmallRole> smallList;
    private static String smallToken;

    public static String getLoginToken() {
        return loginToken;
    }

    public static void setLoginToken(String token) {
        loginToken = token;
    }

    public static JYUserInfo getUserInfo() {
        return userInfo;
    }

    public static void setUserInfo(JYUserInfo info) {
        userInfo = info;
    }

    public static List<SmallRole> getSmallList() {
        return smallList;
    }

    public static void setSmallList(List<SmallRole> list) {
        smallList = list;
    }

    public static String getSmallToken() {
        return smallToken;
    }

    public static void setSmallToken(String token) {
        smallToken = token;
    }

    /**
     * Builds a new LoginResult from the current token, user info and sub-account list on each
     * call; smallToken is not included, and the list object is shared rather than copied.
     */
    public static LoginResult getLoginResult() {
        return new LoginResult(loginToken, userInfo, smallList);
    }
}
