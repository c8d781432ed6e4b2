/*
 * Lazily created singleton that holds the game activity for SDK dialogs; getmContext returns the
 * activity itself and getContext its application context.
 */
package com.norrazo.plugin.core.api;

import android.app.Activity;
import android.content.Context;

/**
 * The game activity that the SDK shows its dialogs on.
 */
public class SDK007 {
    private static SDK007 instance;
    private Activity activity;

    public static SDK007 getInstance() {
        if (instance == null) {
            instance = new SDK007();
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public Context getmContext() {
        return activity;
    }

    /**
     * setActivity must have run first, because activity is dereferenced here.
     */
    public Context getContext() {
        return activity.getApplicationContext();
    }
}
