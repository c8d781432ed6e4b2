/*
 * A text button that counts down after start(): it is disabled and shows the seconds left, and when
 * the time is up or cancel() is called it shows its label again and can be tapped.
 */
package com.norrazo.plugin.widgets;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

public class CountDownButton extends TextView {
    private long millis;
    private CountDownTimer timer;
    private CharSequence label;

    public CountDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(long millis) {
        this.millis = millis;
    }

    public void start() {
        cancel();
        label = getText();
        setEnabled(false);
        timer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText((millisUntilFinished + 999) / 1000 + "s后重新获取");
            }

            @Override
            public void onFinish() {
                CountDownButton.this.cancel();
            }
        }.start();
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            setText(label);
            setEnabled(true);
        }
    }
}
