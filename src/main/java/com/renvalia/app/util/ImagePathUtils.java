/*
 * Turns a picked picture's Uri into a file path and tells whether its bytes decode as an image.
 * getPath takes a file Uri's own path and otherwise asks the content resolver for the media DATA
 * column, giving null when nothing is found or the query throws; checkValidImage decodes only the
 * image bounds.
 */
package com.renvalia.app.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

/** Path and validity of a picture the user picked for a web page's upload. */
public class ImagePathUtils {

    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            // A file Uri already holds the path, so no query is made.
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (RuntimeException e) {
            // A failing query, or a missing DATA column from getColumnIndexOrThrow, gives null as
            // well.
            return null;
        }
        return null;
    }

    public static boolean checkValidImage(Context context, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding reads the header for width and height without allocating any
        // pixels.
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            return false;
        }
        // A stream that is not a decodable image leaves the sizes non-positive, so it counts as
        // invalid.
        return options.outWidth > 0 && options.outHeight > 0;
    }
}
