/*
 * Logs debug and error messages under one tag; String.valueOf turns a null message into the text
 * null.
 */
package com.norrazo.plugin.core.lib.utils;

import android.util.Log;

public class Log91 {
    private static final String TAG = "SDK007";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
