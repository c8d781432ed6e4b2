package com.norrazo.plugin.core.lib.user;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norrazo.plugin.R;
import com.norrazo.plugin.core.lib.constant.GameSDKConstant;
import com.norrazo.plugin.core.lib.listener.OnMultiClickListener;
import com.norrazo.plugin.windows.BaseDialog;

/**
 * 公告：在网页中打开 NoticeUrl
 */
public class NoticeWebDialog extends BaseDialog {

    public NoticeWebDialog(Context context) {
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
        webView.loadUrl(GameSDKConstant.NoticeUrl);
        view.findViewById(R.id.sdk007_web_close).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                dismiss();
            }
        });
    }
}
