/*
 * Account info from the server: numeric user id, account name, phone and age status; it has only
 * getters, and this class never assigns its fields.
 */
package com.norrazo.plugin.core.data;

public class JYUserInfo {
    private int user_id;
    private String account;
    private String phone;
    /**
     * "0" 未实名，"1" 成年，"3" 未成年
     */
    private String age_status;

    public int getUser_id() {
        return user_id;
    }

    public String getAccount() {
        return account;
    }

    public String getPhone() {
        return phone;
    }

    public String getAge_status() {
        return age_status;
    }
}
