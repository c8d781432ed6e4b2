/*
 * Shows the exit layout with two buttons: ok hands control to the caller's Wan91DialogListener and
 * leaves the dialog open, while cancel closes the dialog and then reports "取消". setCallBack must
 * be called before either button is tapped, because both handlers call the listener directly.
 */
package com.norrazo.plugin.windows;

import android.content.Context;
import android.view.View;

import com.norrazo.plugin.R;
import com.norrazo.plugin.core.lib.listener.OnMultiClickListener;
import com.norrazo.plugin.core.lib.listener.Wan91DialogListener;

/**
 * Asks the player to confirm leaving; ok is left to the caller, cancel closes this dialog.
 */
public class JYWanExitDialog extends BaseDialog {
    private Wan91DialogListener callBack;

    public JYWanExitDialog(Context context) {
        super(context);
    }

    public void setCallBack(Wan91DialogListener callBack) {
        this.callBack = callBack;
    }

    @Override
    public int getLayout() {
        return R.layout.sdk007_dialog_exit;
    }

    @Override
    public void initView(View view) {
        // OnMultiClickListener drops a repeat tap within 500 ms, so a double tap calls ok only
        // once.
        view.findViewById(R.id.sdk007_btn_exit_ok).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                callBack.ok();
            }
        });
        view.findViewById(R.id.sdk007_btn_exit_cancel).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // The dialog is closed first, so it is already gone when the listener hears the
                // cancel.
                dismiss();
                callBack.cancel("取消");
            }
        });
    }
}
