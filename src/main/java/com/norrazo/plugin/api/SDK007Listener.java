package com.norrazo.plugin.api;

import com.norrazo.plugin.core.cp.LogoutResult;
import com.norrazo.plugin.core.cp.UserResult;

/**
 * What the game hears from the SDK.
 */
public interface SDK007Listener {
    void onLogin(UserResult result);

    void onLogout(LogoutResult result);
}
