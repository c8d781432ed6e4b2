/*
 * Update info from init: a download URL, tip text, and an sdk_version that init compares with
 * GameSDKConstant.sdkVersionCode to decide whether to show the update dialog.
 */
package com.norrazo.plugin.core.data;

/**
 * 游戏版本信息
 */
public class SDKUpdate {
    private String url;
    private String tips;
    private int sdk_version;

    public String getUrl() {
        return url;
    }

    public String getTips() {
        return tips;
    }

    public int getSdk_version() {
        return sdk_version;
    }
}
