/*
 * Shows short custom-layout toasts through the SDK007 context, dropping repeats that come within
 * 1500 ms. Each method has its own timestamp, so the two methods throttle independently. Only
 * toasts from makeText are tracked in currentToast, and resetToast clears that toast and both
 * timers.
 */
package com.norrazo.plugin.core.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norrazo.plugin.R;
import com.norrazo.plugin.core.api.SDK007;

public class ToastUtil {

    /**
     * Time in ms of the last makeText toast. For example, a call at 1000 then one at 2400 gives
     * 1400, which is not above 1500, so the second is skipped.
     */
    static long lastToastTime;
    static long lastToastTime2;

    /**
     * Assigned only by makeText, so resetToast cannot cancel a flow-ball toast.
     */
    static Toast currentToast;

    /**
     * Zeroed timestamps make the next check pass, since the current time minus 0 exceeds 1500.
     */
    public static void resetToast() {
        if (currentToast != null) {
            currentToast.cancel();
            currentToast = null;
        }
        lastToastTime = 0;
        lastToastTime2 = 0;
    }

    /**
     * 通用吐司
     */
    public static void makeText(Context context, String text) {
        // Null or empty text returns before the timer changes, so it never starts a throttle
        // window.
        if (TextUtils.isEmpty(text)) return;
        // Skip toasts shown within 1500 ms of the previous one
        if (System.currentTimeMillis() - lastToastTime > 1500) {
            // The context argument is unused. Inflation casts the SDK007 context, so that context
            // must be an Activity.
            View mView = ((Activity) SDK007.getInstance().getmContext()).getLayoutInflater().inflate(R.layout.sdk007_toast, null);
            TextView textView = mView.findViewById(R.id.sdk007_tv_loading_tips);
            textView.setText(text);
            Toast mToast = new Toast(SDK007.getInstance().getmContext().getApplicationContext());
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.setView(mView);
            mToast.show();
            currentToast = mToast;
            lastToastTime = System.currentTimeMillis();
        }
    }

    public static void makeTextFlowBall(Context context, String text) {
        if (TextUtils.isEmpty(text)) return;
        if (System.currentTimeMillis() - lastToastTime2 > 1500) {
            // Here the passed context must be an Activity. Portrait orientation uses the plain
            // toast layout, and landscape uses the flow-ball layout.
            View mView = ((Activity) context).getLayoutInflater().inflate(
                    SDKUtils.isScreenOrientationPortrait(SDK007.getInstance().getmContext())?
                            R.layout.sdk007_toast: R.layout.sdk007_toast_flowball,
                    null);
            TextView textView = mView.findViewById(R.id.sdk007_tv_loading_tips);
            textView.setText(text);
            Toast mToast = new Toast(SDK007.getInstance().getmContext().getApplicationContext());
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.setView(mView);
            mToast.show();
            lastToastTime2 = System.currentTimeMillis();
        }
    }
}
