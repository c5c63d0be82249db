/*
 * Stands in for the media store authority with a ContentProvider backed by one in-memory SQLite
 * table, so queries through the content resolver read back the rows the test inserted. install
 * must run before any insert or query. addPicture writes a PNG under external storage's
 * DCIM/Camera folder and inserts its path, size, MIME type and an increasing date_added. picture
 * builds a white square bitmap, with a QR code drawn over it by ZXing when text is given.
 */
package com.webank.mbank.baseui.imagepicker.ui;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Test helper: the device's media store (one SQLite table), and pictures written into it. */
public class MediaStoreFake extends ContentProvider {
    /**
     * Static and never reset, so date_added keeps rising across every picture added in one JVM run
     * and follows insertion order.
     */
    private static long added;
    private SQLiteDatabase db;

    public static void install() {
        // Robolectric creates the provider and calls onCreate, so each install starts with a
        // fresh, empty table.
        Robolectric.setupContentProvider(MediaStoreFake.class, MediaStore.AUTHORITY);
    }

    /** Writes a PNG to external storage and adds it to the media store; returns its path. */
    public static String addPicture(Bitmap bitmap, String name) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DATA, file.getPath());
        v.put(MediaStore.MediaColumns.SIZE, file.length());
        v.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        // Pre-increment: the first picture gets 1, the second 2, and so on.
        v.put(MediaStore.MediaColumns.DATE_ADDED, ++added);
        // The insert goes through the content resolver to this provider's insert; the returned URI
        // is not used.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        return file.getPath();
    }

    /** A picture holding a QR code of text (or a plain one for null). */
    public static Bitmap picture(String text, int side) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        if (text != null) {
            // ZXing renders the code at the full side length, margin included; only its black
            // modules are copied onto the white bitmap.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    if (code.get(x, y)) {
                        bitmap.setPixel(x, y, Color.BLACK);
                    }
                }
            }
        }
        return bitmap;
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database that lives only as long as this provider.
        db = SQLiteDatabase.create(null);
        // These column names are the values of the MediaStore column constants used in addPicture;
        // a query naming any other column fails in SQLite.
        db.execSQL("CREATE TABLE media (_data TEXT, _size INTEGER, mime_type TEXT, date_added INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // The URI is ignored, so every images URI reads this one table; selection, arguments and
        // sort order are passed through unchanged.
        return db.query("media", projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id (-1 if SQLite refuses the row) is appended to the given URI.
        return ContentUris.withAppendedId(uri, db.insert("media", null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Nothing is deleted or updated here; both calls report zero rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
