/*
 * Shows the loading layout and binds no views; like any BaseDialog, it closes when DismissDialog
 * is posted while it is shown.
 */
package com.norrazo.plugin.windows;

import android.content.Context;
import android.view.View;

import com.norrazo.plugin.R;

public class JYLoadingDialog extends BaseDialog {

    public JYLoadingDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayout() {
        return R.layout.sdk007_dialog_loading;
    }

    @Override
    public void initView(View view) {
    }
}
