/*
 * Immutable phone and login token pair, which savePhone stores under the phone and phone_token
 * keys.
 */
package com.norrazo.plugin.core.lib.bean;

public class JYWanPhone {
    private String phone;
    private String token;

    public JYWanPhone(String phone, String token) {
        this.phone = phone;
        this.token = token;
    }

    public String getPhone() {
        return phone;
    }

    public String getToken() {
        return token;
    }
}
