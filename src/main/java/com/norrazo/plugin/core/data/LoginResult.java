/*
 * A login token together with the account's JYUserInfo and its SmallRole sub-accounts;
 * JYLoginManager.getLoginResult builds one from its current static state.
 */
package com.norrazo.plugin.core.data;

import java.util.List;

/**
 * The login token with the account's user info and sub-accounts.
 */
public class LoginResult {
    private String token;
    private JYUserInfo userInfo;
    private List<SmallRole> lists;

    public LoginResult(String token, JYUserInfo userInfo, List<SmallRole> lists) {
        this.token = token;
        this.userInfo = userInfo;
        // The list is stored as passed, not copied, so the caller and this object share it.
        this.lists = lists;
    }

    public String getToken() {
        return token;
    }

    public JYUserInfo getUserInfo() {
        return userInfo;
    }

    public List<SmallRole> getLists() {
        return lists;
    }
}
