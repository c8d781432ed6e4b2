/*
 * A chosen sub-account's numeric uid and its token, exposed through getters only.
 */
package com.norrazo.plugin.core.data;

public class SmallUserResult {
    private int small_uid;
    private String small_token;

    public int getSmall_uid() {
        return small_uid;
    }

    public String getSmall_token() {
        return small_token;
    }
}
