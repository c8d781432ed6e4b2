package com.norrazo.plugin.core.lib.user;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norrazo.plugin.R;
import com.norrazo.plugin.core.certificate.CertificateManager;
import com.norrazo.plugin.core.lib.constant.GameSDKConstant;
import com.norrazo.plugin.core.lib.listener.OnMultiClickListener;
import com.norrazo.plugin.windows.BaseDialog;

/**
 * 返利活动：在网页中打开 ACTIVITY_NOTICE；登录后弹出时（非悬浮球），关闭后继续显示公告
 */
public class RebateActivitiesWebDialog extends BaseDialog {
    public boolean isFloat;

    public RebateActivitiesWebDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayout() {
        return R.layout.sdk007_dialog_web;
    }

    @Override
    public void initView(View view) {
        WebView webView = view.findViewById(R.id.sdk007_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(GameSDKConstant.ACTIVITY_NOTICE);
        view.findViewById(R.id.sdk007_web_close).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                close();
            }
        });
    }

    @Override
    public void onBackPressed() {
        close();
    }

    private void close() {
        dismiss();
        if (!isFloat) {
            CertificateManager.showNoticeDialog(mContext, false);
        }
    }
}
