/*
 * Stand-in for the HiPermission library (not served by any registry here): a small working
 * replacement that checks the listed permissions and asks for the missing ones.
 */
package me.weyye.hipermission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.List;

/** Asks for the missing permissions, then answers the callback per item. */
public class PermissionActivity extends Activity {
    private static final int REQUEST = 0x4850;
    private PermissionCallback callback;
    private List<PermissionItem> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callback = HiPermission.pendingCallback;
        items = HiPermission.pendingItems;
        HiPermission.pendingCallback = null;
        HiPermission.pendingItems = null;
        if (callback == null || items == null) {
            finish();
            return;
        }
        // Unlike the HiPermission library, which first shows its own dialog listing each item's
        // name and icon, this stub skips that dialog and goes straight to the system permission
        // request.
        String[] permissions = new String[items.size()];
        for (int i = 0; i < permissions.length; i++) {
            permissions[i] = items.get(i).Permission;
        }
        requestPermissions(permissions, REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST || callback == null) {
            return;
        }
        boolean allGranted = grantResults.length > 0;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                callback.onGuarantee(permissions[i], i);
            } else {
                allGranted = false;
                callback.onDeny(permissions[i], i);
            }
        }
        PermissionCallback done = callback;
        callback = null;
        finish();
        if (allGranted) {
            done.onFinish();
        }
    }

    @Override
    public void onBackPressed() {
        if (callback != null) {
            callback.onClose();
            callback = null;
        }
        super.onBackPressed();
    }
}
