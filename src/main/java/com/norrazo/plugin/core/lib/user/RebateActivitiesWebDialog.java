/*
 * Web dialog for GameSDKConstant.ACTIVITY_NOTICE. Its close, reached by the close button or the
 * back key, also opens the notice dialog unless isFloat is set.
 */
package com.norrazo.plugin.core.lib.user;

import android.content.Context;

import com.norrazo.plugin.core.certificate.CertificateManager;
import com.norrazo.plugin.core.lib.constant.GameSDKConstant;

/**
 * 返利活动：在网页中打开 ACTIVITY_NOTICE；登录后弹出时（非悬浮球），关闭后继续显示公告
 */
public class RebateActivitiesWebDialog extends WebDialog {
    /**
     * Defaults to false; set it before closing to skip the notice.
     */
    public boolean isFloat;

    public RebateActivitiesWebDialog(Context context) {
        super(context);
    }

    @Override
    String getUrl() {
        return GameSDKConstant.ACTIVITY_NOTICE;
    }

    @Override
    public void onBackPressed() {
        close();
    }

    @Override
    void close() {
        super.close();
        if (!isFloat) {
            CertificateManager.showNoticeDialog(mContext, false);
        }
    }
}
