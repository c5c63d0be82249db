/*
 * Builds and launches an image-capture intent whose output is the given file.
 */
package imagepicker.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

public class CameraIntents {
    /**
     * Asks the camera app for a photo written to out, shared through the app's FileProvider.
     */
    public static void takePicture(Activity activity, int requestCode, File out) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // From Android N on, a file URI can't be handed to another app, so a content URI is taken
        // from the FileProvider whose authority is the package name plus ".provider"; older
        // versions pass the file URI.
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", out)
                : Uri.fromFile(out);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The grants let the camera app write the picture through the URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }
}
