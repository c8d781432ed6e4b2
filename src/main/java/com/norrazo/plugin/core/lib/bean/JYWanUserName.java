/*
 * Immutable username and token pair, which saveUsername stores under the username and
 * username_token keys.
 */
package com.norrazo.plugin.core.lib.bean;

public class JYWanUserName {
    private String username;
    private String token;

    public JYWanUserName(String username, String token) {
        this.username = username;
        this.token = token;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }
}
