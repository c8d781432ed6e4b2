/*
 * An AsyncTask that fetches the first URL passed to execute over HttpURLConnection and decodes it
 * into a Bitmap off the main thread. Any IOException gives null, and BitmapFactory also returns
 * null for data it cannot decode.
 */
package com.norrazo.plugin.core.lib.floatView;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载图片并解码；失败时结果为 null，由调用方在 onPostExecute 中处理
 */
public class LoadImageTask extends AsyncTask<String, Void, Bitmap> {

    @Override
    protected Bitmap doInBackground(String... urls) {
        try {
            // Only urls[0] is used, so execute must be given at least one URL; any extra URLs are
            // ignored.
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                // Disconnects whether decoding returns or throws.
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
