package com.kwai.monitor.log;

/**
 * Stand-in for the ad-attribution SDK's agent (Kuaishou monitor TurboAgent): only the call the
 * plug-in makes, counted so tests can see that a registration was reported.
 */
public class TurboAgent {
    public static int registers;

    public static void onRegister() {
        registers++;
    }
}
