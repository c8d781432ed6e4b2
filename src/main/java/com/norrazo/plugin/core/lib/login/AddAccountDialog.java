/*
 * Asks the player for a sub-account name and sends it through NetApi.addSmall. Once the server
 * accepts it, the name goes to the caller's callback and the dialog closes. A blank name or a
 * refused request only shows a toast and leaves the dialog open.
 */
package com.norrazo.plugin.core.lib.login;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.norrazo.plugin.R;
import com.norrazo.plugin.core.lib.listener.OnMultiClickListener;
import com.norrazo.plugin.core.lib.utils.ToastUtil;
import com.norrazo.plugin.core.net.JsonCallback;
import com.norrazo.plugin.core.net.NetApi;
import com.norrazo.plugin.windows.BaseDialog;

/**
 * 添加小号：输入小号名称，添加成功后回调并关闭。
 */
public class AddAccountDialog extends BaseDialog {
    /**
     * Receives only names the server has accepted; it is never called on error or for a blank
     * entry.
     */
    private AddAccountCallBack callBack;

    public interface AddAccountCallBack {
        void callBack(String account);
    }

    public AddAccountDialog(Context context, AddAccountCallBack callBack) {
        super(context);
        this.callBack = callBack;
    }

    @Override
    public int getLayout() {
        return R.layout.sdk007_dialog_add_account;
    }

    @Override
    public void initView(View view) {
        final EditText nickname = view.findViewById(R.id.sdk007_edt_nickname);
        view.findViewById(R.id.sdk007_btn_add_ok).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Trimmed first, so an entry of only spaces counts as empty and is not sent.
                final String name = nickname.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.makeText(mContext, "请输入小号名称");
                    return;
                }
                // JsonCallback posts both outcomes to the main thread, so the toast and dismiss
                // below touch the UI from there.
                NetApi.addSmall(name, new JsonCallback<String>() {
                    @Override
                    public void onError(Exception e) {
                        ToastUtil.makeText(mContext, e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        // The callback runs before dismiss and gets the trimmed name that was
                        // sent.
                        callBack.callBack(name);
                        dismiss();
                    }
                });
            }
        });
        view.findViewById(R.id.sdk007_btn_add_cancel).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                dismiss();
            }
        });
    }
}
