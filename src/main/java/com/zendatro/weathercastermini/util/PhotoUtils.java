/*
 * Inserts a bitmap into the device image gallery through MediaStore, returning the URI string that
 * MediaStore reports.
 */
package com.zendatro.weathercastermini.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

public final class PhotoUtils {

    public static String saveImageToGallery(Context context, Bitmap bmp, String title, String description ) {
        return MediaStore.Images.Media.insertImage(context.getContentResolver(), bmp, title, description);
    }

    private PhotoUtils() {}
}
