// Small working replacement for the image selector library (not served).
package com.jeuclient.feature.imageselector.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public final class ImageUtil {
    private ImageUtil() {
    }

    /**
     * The media store's content URI of the image at path, or a file URI where the store has none.
     */
    public static Uri getImageUri(Context context, String path) {
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = context.getContentResolver().query(images, new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=?", new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(images, cursor.getLong(0));
            }
        }
        return Uri.fromFile(new File(path));
    }
}
