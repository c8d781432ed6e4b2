/*
 * Immutable account name and password pair; getAccountList builds these with an empty pwd.
 */
package com.norrazo.plugin.core.lib.bean;

public class JYWanAccount {
    private String account;
    private String pwd;

    public JYWanAccount(String account, String pwd) {
        this.account = account;
        this.pwd = pwd;
    }

    public String getAccount() {
        return account;
    }

    public String getPwd() {
        return pwd;
    }
}
