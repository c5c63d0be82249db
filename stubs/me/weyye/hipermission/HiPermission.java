/*
 * Stand-in for the HiPermission library (not served by any registry here): a small working
 * replacement that checks the listed permissions and asks for the missing ones.
 */
package me.weyye.hipermission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class HiPermission {
    static PermissionCallback pendingCallback;
    static List<PermissionItem> pendingItems;

    private final Context context;
    private List<PermissionItem> items = new ArrayList<>();

    private HiPermission(Context context) {
        this.context = context;
    }

    public static HiPermission create(Context context) {
        return new HiPermission(context);
    }

    public HiPermission permissions(List<PermissionItem> items) {
        this.items = items;
        return this;
    }

    /** All granted: onFinish(). Otherwise a transparent screen asks for the missing ones. */
    public void checkMutiPermission(PermissionCallback callback) {
        List<PermissionItem> missing = new ArrayList<>();
        for (PermissionItem item : items) {
            if (context.checkSelfPermission(item.Permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(item);
            }
        }
        if (missing.isEmpty()) {
            callback.onFinish();
            return;
        }
        pendingCallback = callback;
        pendingItems = missing;
        Intent intent = new Intent(context, PermissionActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
