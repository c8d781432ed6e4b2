/*
 * Shows a customer-service QR image, loaded in the background from KEFU_POPUP_IMG, with the remark
 * text below it. The close button, the confirm button and the back key all go through close(),
 * which dismisses the dialog and runs the close listener at most once. CertificateManager sets
 * that listener to go on to the rebate and notice dialogs.
 */
package com.norrazo.plugin.core.certificate;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrazo.plugin.R;
import com.norrazo.plugin.core.lib.constant.GameSDKConstant;
import com.norrazo.plugin.core.lib.floatView.LoadImageTask;
import com.norrazo.plugin.core.lib.listener.OnMultiClickListener;
import com.norrazo.plugin.windows.BaseDialog;

/**
 * 客服弹窗（客服二维码）
 */
public class KefuPopupDialog extends BaseDialog {

    /**
     * One-shot: close() clears it before running it, so repeated clicks cannot run it twice.
     */
    private Runnable onCloseListener;

    public KefuPopupDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayout() {
        return R.layout.sdk007_dialog_kefu_popup;
    }

    @Override
    public void initView(View root) {
        final ImageView ivQrCode = root.findViewById(R.id.sdk007_kefu_popup_qrcode);
        TextView tvRemark = root.findViewById(R.id.sdk007_kefu_popup_remark);

        tvRemark.setText(GameSDKConstant.KEFU_POPUP_REMARK);

        // A null bitmap leaves the ImageView as the layout defines it.
        if (!TextUtils.isEmpty(GameSDKConstant.KEFU_POPUP_IMG)) {
            new LoadImageTask() {
                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    if (bitmap != null) {
                        ivQrCode.setImageBitmap(bitmap);
                    }
                }
            }.execute(GameSDKConstant.KEFU_POPUP_IMG);
        }

        OnMultiClickListener closeListener = new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                close();
            }
        };
        root.findViewById(R.id.sdk007_kefu_popup_close).setOnClickListener(closeListener);
        root.findViewById(R.id.sdk007_kefu_popup_confirm).setOnClickListener(closeListener);
    }

    @Override
    public void onBackPressed() {
        // Back goes through close, so the listener runs just as it does for the buttons.
        close();
    }

    private void close() {
        dismiss();
        if (onCloseListener != null) {
            // The listener is copied and cleared before it runs, so a close triggered again from
            // inside it finds null.
            Runnable listener = onCloseListener;
            onCloseListener = null;
            listener.run();
        }
    }

    /**
     * It must be set before the user can close the popup, because a listener set after close() has
     * run is never invoked.
     */
    public void setOnCloseListener(Runnable listener) {
        this.onCloseListener = listener;
    }
}
