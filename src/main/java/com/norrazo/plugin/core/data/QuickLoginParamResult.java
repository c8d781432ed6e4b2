/*
 * Account and password pair with getters only; this class never assigns its fields.
 */
package com.norrazo.plugin.core.data;

/**
 * 一键注册的账号密码
 */
public class QuickLoginParamResult {
    private String account;
    private String password;

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }
}
