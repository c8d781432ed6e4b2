/*
 * Tokens from a login: the login token, the box token and the is_login flag; the two tokens have
 * setters, while is_login can only be read.
 */
package com.norrazo.plugin.core.data;

public class JYWanToken {
    private String token;
    /**
     * 盒子 token
     */
    private String hezi_token;
    /**
     * "0" 首次登录（新注册），"1" 已登录过
     */
    private String is_login;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getHezi_token() {
        return hezi_token;
    }

    public void setHezi_token(String hezi_token) {
        this.hezi_token = hezi_token;
    }

    public String getIs_login() {
        return is_login;
    }
}
