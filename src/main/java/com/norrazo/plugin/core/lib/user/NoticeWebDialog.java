/*
 * Web dialog that loads GameSDKConstant.NoticeUrl, read when its view is built; closing it only
 * dismisses it.
 */
package com.norrazo.plugin.core.lib.user;

import android.content.Context;

import com.norrazo.plugin.core.lib.constant.GameSDKConstant;

/**
 * 公告：在网页中打开 NoticeUrl
 */
public class NoticeWebDialog extends WebDialog {

    public NoticeWebDialog(Context context) {
        super(context);
    }

    @Override
    String getUrl() {
        return GameSDKConstant.NoticeUrl;
    }
}
