/*
 * Code and message pair handed to the game's onLogout; both are set once in the constructor and
 * have no setters.
 */
package com.norrazo.plugin.core.cp;

public class LogoutResult {
    private int resultCode;
    private String resultMsg;

    public LogoutResult(int resultCode, String resultMsg) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }
}
