package com.norrazo.plugin.core.lib.listener;

import android.view.View;

/**
 * Passes on a click only when the previous one it passed on is at least MIN_CLICK_DELAY_TIME ms
 * old, so a double tap sends one request.
 */
public abstract class OnMultiClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_DELAY_TIME = 500;
    private long lastClickTime;

    public abstract void onMultiClick(View v);

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onMultiClick(v);
        }
    }
}
