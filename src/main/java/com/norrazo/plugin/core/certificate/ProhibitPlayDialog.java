/*
 * A dialog that cannot be cancelled, whose only button closes it and finishes the activity held by
 * SDK007, so back or an outside tap cannot return the player to the game.
 */
package com.norrazo.plugin.core.certificate;

import android.content.Context;
import android.view.View;

import com.norrazo.plugin.R;
import com.norrazo.plugin.core.api.SDK007;
import com.norrazo.plugin.core.lib.listener.OnMultiClickListener;
import com.norrazo.plugin.windows.BaseDialog;

/**
 * 禁止游戏：未成年或未通过实名认证时显示，按钮关闭游戏界面
 */
public class ProhibitPlayDialog extends BaseDialog {

    public ProhibitPlayDialog(Context context) {
        super(context);
        // Without this, the back key or a tap outside would close the dialog and leave the game
        // usable.
        setCancelable(false);
    }

    @Override
    public int getLayout() {
        return R.layout.sdk007_dialog_prohibit_play;
    }

    @Override
    public void initView(View view) {
        view.findViewById(R.id.sdk007_btn_prohibit_exit).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                dismiss();
                // Finishes the activity stored in SDK007, which need not be the context this
                // dialog was built with.
                SDK007.getInstance().getActivity().finish();
            }
        });
    }
}
