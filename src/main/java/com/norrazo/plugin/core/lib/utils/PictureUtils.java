/*
 * Saves a LinearLayout's current drawing as a PNG through MediaStore.
 */
package com.norrazo.plugin.core.lib.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.OutputStream;

public class PictureUtils {

    /**
     * Draws the laid-out view into a PNG in the pictures store; false when the view has no size or
     * the store takes no new picture.
     */
    public static boolean saveFileWithLinearLayout(LinearLayout view, String fileName, Context context) throws IOException {
        // A view that is not laid out yet has zero size, and createBitmap rejects zero sizes.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return false;
        }
        // Four bytes per pixel, so a 1080 by 1920 view takes about 8.3 MB.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return false;
        }
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            // PNG is lossless, so the quality of 100 is ignored. The stream closes on every path,
            // and a write error is thrown as an IOException.
            return out != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
