/*
 * Tests the update offer from start to end. Each test raises game_source_info's sdk_version in the
 * server config and inits again, so the update dialog shows. It then taps the update button and
 * waits on the status text. The first test checks the tips, the background, the progress at 100%,
 * the saved file's size and the install intent. The second test offers a URL on a port where
 * nothing listens and expects a failure with no intent. It then starts a server on that port and
 * retries by tapping the status text.
 */
package com.norrazo.plugin.core.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norrazo.plugin.R;
import com.norrazo.plugin.SdkTestBase;
import com.norrazo.stubs.SdkServer;

import org.junit.Test;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;

/**
 * Job 17: a newer sdk_version at init offers the update; 立即更新 downloads it and hands it to the installer.
 */
public class SDKUpdateDialogTest extends SdkTestBase {

    /**
     * The server's root URL: the init path is cut from the init URL, so file URLs reach the same
     * server.
     */
    private String base() {
        return server.initUrl().replace("/sdk/init", "");
    }

    /**
     * Edits the config object in place; restoreConfig puts game_source_info back after the test.
     * The dialog shows only because 126 is above GameSDKConstant.sdkVersionCode, so init's version
     * check passes.
     */
    private SDKUpdateDialog offer(String url) {
        JsonObject info = server.config().getAsJsonObject("game_source_info");
        info.addProperty("sdk_version", 126);
        info.addProperty("url", url);
        info.addProperty("tips", "修复了若干问题");
        init();
        return awaitDialog(SDKUpdateDialog.class);
    }

    @Test
    public void updateDownloadsAndInstalls() throws Exception {
        // Set before offer's init, so init reads company_id 2, and the background asserted below
        // is the one for that company.
        server.config().addProperty("company_id", "2");
        String url = base() + "/files/update.apk";
        SDKUpdateDialog dialog = offer(url);
        assertEquals("修复了若干问题", ((TextView) dialog.findViewById(R.id.sdk007_tv_update_tips)).getText().toString());
        ImageView bg = dialog.findViewById(R.id.host_sdk007_update_bg);
        assertEquals(R.mipmap.host_sdk007_update_bg_haidao, shadowOf(bg.getDrawable()).getCreatedFromResId());

        click(dialog, R.id.sdk007_btn_update_ok);
        TextView state = dialog.findViewById(R.id.iy_tv_re_download);
        await(() -> "下载成功".equals(state.getText().toString()));
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.sdk007_update_progress)).getProgress());
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.sdk007_tv_update_progress)).getText().toString());

        // The name joins appId "1001", given in SdkTestBase.init, with the offered version 126. A
        // fresh request's Content-Length must equal the file's length, which shows the whole
        // download was written.
        File apk = new File(activity.getExternalFilesDir(null), "1001_126.apk");
        assertEquals(new URL(url).openConnection().getContentLengthLong(), apk.length());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
    }

    @Test
    public void failedDownloadRetriesOnTap() throws Exception {
        int port;
        // Binding port 0 and closing the socket leaves a port that is free for now. The first
        // download fails to connect, and the same URL works once a server is started on that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        SDKUpdateDialog dialog = offer("http://127.0.0.1:" + port + "/files/update.apk");
        click(dialog, R.id.sdk007_btn_update_ok);
        TextView state = dialog.findViewById(R.id.iy_tv_re_download);
        await(() -> "下载失败，点击重试".equals(state.getText().toString()));
        assertNull(shadowOf(activity).getNextStartedActivity());

        SdkServer later = SdkServer.start(port);
        try {
            // The status text that reports the failure is itself the retry target.
            state.performClick();
            await(() -> "下载成功".equals(state.getText().toString()));
            assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        } finally {
            later.stop();
        }
    }
}
