/*
 * A BaseDialog built from the account tips layout, whose only wired control is a close button that
 * dismisses it; unlike ProhibitPlayDialog, it never calls setCancelable.
 */
package com.norrazo.plugin.core.lib.login;

import android.content.Context;
import android.view.View;

import com.norrazo.plugin.R;
import com.norrazo.plugin.core.lib.listener.OnMultiClickListener;
import com.norrazo.plugin.windows.BaseDialog;

/**
 * 小号说明
 */
public class AccountChooseTipsDialog extends BaseDialog {

    public AccountChooseTipsDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayout() {
        return R.layout.sdk007_dialog_account_tips;
    }

    @Override
    public void initView(View view) {
        // OnMultiClickListener ignores a second tap that comes within 500 ms of the first.
        view.findViewById(R.id.sdk007_btn_tips_close).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                dismiss();
            }
        });
    }
}
