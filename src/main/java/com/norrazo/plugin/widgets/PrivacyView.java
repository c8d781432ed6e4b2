/*
 * The agreement line under a login form: a check box and its text. The player's choice is stored,
 * so every form shows the same state once it re-reads it through checkPrivacyListener.
 */
package com.norrazo.plugin.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrazo.plugin.core.lib.utils.SharedPreferencesUtils;
import com.norrazo.plugin.core.lib.utils.ToastUtil;

public class PrivacyView extends LinearLayout {
    private final CheckBox checkBox;
    /**
     * Set by checkPrivacyListener and told of every change after the choice has been saved; while
     * it is null, changes are only saved.
     */
    private CompoundButton.OnCheckedChangeListener listener;

    public PrivacyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        checkBox = new CheckBox(context);
        addView(checkBox);
        TextView text = new TextView(context);
        text.setTextColor(0xFF333333);
        text.setText("我已阅读并同意《用户协议》和《隐私政策》");
        addView(text);
        // Each change, whether from a tap or from checkPrivacyListener, is written to the
        // preferences before the outside listener runs, so other forms that re-read the choice see
        // the new value.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferencesUtils.getInstance().setPrivacyAgree(getContext(), isChecked);
                if (listener != null) {
                    listener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });
    }

    /**
     * When the box is unchecked, this also shows the toast, so callers can simply stop on false.
     */
    public boolean getAgreementStatus() {
        if (!checkBox.isChecked()) {
            ToastUtil.makeText(getContext(), "请先阅读并同意用户协议和隐私政策");
        }
        return checkBox.isChecked();
    }

    /**
     * The listener is stored before the saved choice is applied, so it hears that change;
     * CompoundButton calls its listener only when the state actually changes, so a saved value
     * equal to the current one produces no call.
     */
    public void checkPrivacyListener(Context context, CompoundButton.OnCheckedChangeListener listener) {
        this.listener = listener;
        checkBox.setChecked(SharedPreferencesUtils.getInstance().getPrivacyAgree(context));
    }
}
