/*
 * Base for dialogs that show one page. initView loads getUrl into the WebView, and the close
 * button calls close, which subclasses can override to add steps after dismissing.
 */
package com.norrazo.plugin.core.lib.user;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norrazo.plugin.R;
import com.norrazo.plugin.core.lib.listener.OnMultiClickListener;
import com.norrazo.plugin.windows.BaseDialog;

/**
 * 网页弹窗：在 WebView 中打开 getUrl()，关闭按钮调用 close()
 */
abstract class WebDialog extends BaseDialog {

    WebDialog(Context context) {
        super(context);
    }

    abstract String getUrl();

    @Override
    public int getLayout() {
        return R.layout.sdk007_dialog_web;
    }

    @Override
    public void initView(View view) {
        WebView webView = view.findViewById(R.id.sdk007_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links the page follows load in this WebView rather than in an
        // outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getUrl());
        view.findViewById(R.id.sdk007_web_close).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                close();
            }
        });
    }

    /**
     * Hook for subclasses; close-button taps come here rather than going to dismiss directly.
     */
    void close() {
        dismiss();
    }
}
