package com.norrazo.plugin.core.lib.utils;

public class CommonUtils {

    /**
     * Whether the game ships the ad-attribution SDK that is told of registrations.
     */
    public static boolean isClassExists() {
        try {
            Class.forName("com.kwai.monitor.log.TurboAgent");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
