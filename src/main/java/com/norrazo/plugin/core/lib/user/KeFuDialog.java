/*
 * Web dialog that loads the customer service URL from the init answer, read when its view is
 * built.
 */
package com.norrazo.plugin.core.lib.user;

import android.content.Context;

import com.norrazo.plugin.core.net.NetApi;

/**
 * 联系客服：在网页中打开初始化配置的客服地址
 */
public class KeFuDialog extends WebDialog {

    public KeFuDialog(Context context) {
        super(context);
    }

    @Override
    String getUrl() {
        return NetApi.getInItResult().getCustomer_url();
    }
}
