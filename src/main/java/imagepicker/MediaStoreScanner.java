/*
 * Queries MediaStore for images, or for videos in video mode, on a new thread. Rows whose file no
 * longer exists are dropped, and the rest are grouped by parent directory. A LinkedHashMap keeps
 * directories in first-seen order, so with the newest-first sort the folder holding the newest
 * item comes first. The list is posted to the main looper and given to the callback only if cancel
 * was not called meanwhile. The same volatile flag also stops the cursor loop early.
 */
package imagepicker;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import imagepicker.model.MediaFolder;
import imagepicker.model.MediaItem;

/**
 * Reads the pictures (or videos in video mode) under a path from MediaStore, newest first, off the
 * main thread, grouped by folder. The callback runs on the main thread.
 */
public class MediaStoreScanner implements ImageScanner {
    private final Context context;
    private final boolean video;
    /**
     * Written by cancel on the caller's thread and read on the worker and main threads, hence
     * volatile; each scan clears it again.
     */
    private volatile boolean cancelled;

    public MediaStoreScanner(Context context, boolean video) {
        // The application context is kept, so the background thread does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
        this.video = video;
    }

    @Override
    public void scan(final String path, final ImageListCallback callback) {
        // Clearing the flag here means a cancel made before this call does not suppress this scan.
        cancelled = false;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<MediaFolder> folders = query(path);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled) {
                            callback.onImagesLoaded(folders);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    private ArrayList<MediaFolder> query(String path) {
        Uri uri = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE};
        // A null path means no filter; otherwise a prefix match on the file path, e.g.
        // "/sdcard/DCIM" becomes the argument "/sdcard/DCIM%".
        String selection = path == null ? null : MediaStore.MediaColumns.DATA + " LIKE ?";
        String[] args = path == null ? null : new String[]{path + "%"};
        Map<String, MediaFolder> folders = new LinkedHashMap<>();
        Cursor c = context.getContentResolver().query(uri, projection, selection, args,
                MediaStore.MediaColumns.DATE_ADDED + " DESC");
        // The resolver can return null; the callback then gets an empty list.
        if (c == null) {
            return new ArrayList<>();
        }
        try {
            // After cancel the loop stops with the folders found so far, but the main-thread check
            // then drops them anyway.
            while (c.moveToNext() && !cancelled) {
                File file = new File(c.getString(0));
                if (!file.exists()) {
                    continue;
                }
                File dir = file.getParentFile();
                MediaFolder folder = folders.get(dir.getPath());
                if (folder == null) {
                    folder = new MediaFolder(dir.getName(), dir.getPath());
                    folders.put(dir.getPath(), folder);
                }
                folder.items.add(new MediaItem(file.getPath(), c.getLong(1), c.getString(2)));
            }
        } finally {
            c.close();
        }
        return new ArrayList<>(folders.values());
    }
}
