/*
 * Listens to the shared permission dialog once it is reused as a second prompt. Rejection
 * dismisses the dialog and ends the activity with a permission error, while confirmation dismisses
 * it and asks for CAMERA again.
 */
package app.face.permission;

import android.Manifest;
import android.app.Dialog;
import android.support.v4.app.ActivityCompat;

import app.face.ui.dialog.PermissionConfirmDialog;
import com.webank.mbank.facelight.ui.FaceVerifyActivity;
import com.webank.normal.tools.WLogger;

public class CameraPermissionFallbackHandler implements PermissionConfirmDialog.ConfirmDialogListener {

    public final FaceVerifyActivity activity;

    public CameraPermissionFallbackHandler(FaceVerifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPermissionRejected() {
        WLogger.e("FaceVerifyActivity", "user didnt open permissions!");
        Dialog permissionDialog = activity.permissionDialog;
        // The activity's dialog field may be null, so dismiss only when one exists.
        if (permissionDialog != null) {
            permissionDialog.dismiss();
        }

        activity.finishWithPermissionError("\u7528\u6237\u62d2\u7edd\u6253\u5f00\u6743\u9650");
    }

    @Override
    public void onRequestConfirmed() {
        Dialog permissionDialog = activity.permissionDialog;
        if (permissionDialog != null) {
            permissionDialog.dismiss();
        }

        // Request code 1024 matches the one CameraPermissionHandler uses, so results from either
        // request carry the same code.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1024);
    }
}
