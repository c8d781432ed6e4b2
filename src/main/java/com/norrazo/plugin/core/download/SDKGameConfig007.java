package com.norrazo.plugin.core.download;

public class SDKGameConfig007 {
    /**
     * The game's id, given to SDK007Plugin.init.
     */
    public static String appId = "";
}
