package com.norrazo.plugin.core.lib.bean;

/**
 * The account and sub-account that the player entered the game with.
 */
public class UserInfo {
    public String account;
    public String token;
    public String user_id;
    public String small_id;
    public String nickname;
    public String phone;

    public String getAccount() {
        return account;
    }
}
