package app.face.permission;

import android.Manifest;
import android.app.Dialog;
import android.support.v4.app.ActivityCompat;

import app.face.AnalyticsHolder;
import app.face.ui.dialog.PermissionConfirmDialog;
import com.webank.cfasdk.R;
import com.webank.mbank.facelight.ui.FaceVerifyActivity;
import com.webank.normal.tools.WLogger;

/**
 * Handles the camera-permission dialog buttons. A second refusal, or a set g, ends the flow
 * through activity.finishWithPermissionError.
 */
public class CameraPermissionHandler implements PermissionConfirmDialog.ConfirmDialogListener {

    public final FaceVerifyActivity activity;

    public CameraPermissionHandler(FaceVerifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPermissionRejected() {
        WLogger.e("FaceVerifyActivity", "user didnt open permissions!");

        Dialog permissionDialog = activity.permissionDialog;
        if (permissionDialog != null) {
            permissionDialog.dismiss();
        }

        WLogger.e("FaceVerifyActivity", "Didn't get permission!");
        // The explanation dialog is offered once. f is set before showing, so the next rejection
        // takes the else branch.
        if (!activity.pendingFlag && !activity.showRationale) {
            // First rejection: explain why the camera is needed and offer to ask again
            WLogger.d("FaceVerifyActivity", "first reject,show confirm dialog");
            activity.pendingFlag = true;
            CameraPermissionFallbackHandler fallbackHandler = new CameraPermissionFallbackHandler(activity);
            // The dialog is built only once and kept in activity.permissionDialog. Later uses reuse it and just
            // replace its listener.
            if (activity.permissionDialog == null) {
                PermissionConfirmDialog confirmDialog = new PermissionConfirmDialog(activity);
                confirmDialog.title = "\u8bf7\u5141\u8bb8\u4f7f\u7528\u76f8\u673a";
                confirmDialog.tip = "\u4eb2\uff0c\u9700\u8981\u60a8\u8bbe\u7f6e\u4f7f\u7528\u76f8\u673a\u6743\u9650\u624d\u80fd\u4f7f\u7528\u672c\u670d\u52a1";
                confirmDialog.yesText = "\u53bb\u8bbe\u7f6e";
                confirmDialog.noText = "\u53d6\u6d88";
                activity.permissionDialog = confirmDialog;
                confirmDialog.getWindow().setBackgroundDrawableResource(R.color.wb_face_light_translucent_bg);
            }
            PermissionConfirmDialog confirmDialog = activity.permissionDialog;
            confirmDialog.listener = fallbackHandler;
            confirmDialog.setCancelable(false);
            activity.permissionDialog.setCanceledOnTouchOutside(false);
            // Skips both the dialog and the analytics event while the activity is finishing, since
            // a dialog cannot be shown then.
            if (!activity.isFinishing()) {
                activity.permissionDialog.show();
                AnalyticsHolder.getInstance();
                AnalyticsHolder.service.trackCustomKVEvent(activity, "camera_face_alert_show", null, null);
            }
        } else {
            WLogger.d("FaceVerifyActivity", "reject,quit sdk");
            activity.finishWithPermissionError("\u7528\u6237\u62d2\u7edd\u6253\u5f00\u6743\u9650");
        }
    }

    @Override
    public void onRequestConfirmed() {
        // Requests on activity.activity with code 1024, while the fallback handler requests on the
        // activity itself.
        ActivityCompat.requestPermissions(activity.activity, new String[]{Manifest.permission.CAMERA}, 1024);

        Dialog permissionDialog = activity.permissionDialog;
        if (permissionDialog != null) {
            permissionDialog.dismiss();
        }
    }
}
