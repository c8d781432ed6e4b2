/*
 * Keeps the game's listener in a static field that init sets, and forwards login and logout
 * results to it; while no listener is set, results are dropped without any error.
 */
package com.norrazo.plugin.core.api;

import com.norrazo.plugin.api.SDK007Listener;
import com.norrazo.plugin.core.cp.LogoutResult;
import com.norrazo.plugin.core.cp.UserResult;

/**
 * Hands login and logout results to the game's listener.
 */
public class CPCallback {
    public static SDK007Listener listener;

    public static void onLoginCallback(UserResult result) {
        if (listener != null) {
            listener.onLogin(result);
        }
    }

    public static void onLogoutListener(LogoutResult result) {
        if (listener != null) {
            listener.onLogout(result);
        }
    }
}
