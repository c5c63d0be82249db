/*
 * Runs Android runtime permission requests for an Activity, platform Fragment or support Fragment.
 * A lone special permission (write settings, overlay, install packages) goes to its system
 * settings screen, and anything else goes through the runtime permission dialog. request validates
 * the input, stores the request code, callback and permission list in fields, checks current
 * grants, and either reports success at once or starts the request, possibly after a rationale
 * dialog. The host must forward its onRequestPermissionsResult and onActivityResult calls here;
 * each compares the request code with the stored one and ends in permissionGranted or the denial
 * path. Callback methods returning true replace the default dialogs and toast, whose texts come
 * from DialogConfig, and only one request is tracked at a time because each request call
 * overwrites the shared fields.
 */
package com.webank.mbank.permission_request;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.util.Arrays;

/**
 * Permission request and result handling.
 * 权限请求以及结果处理
 */
@TargetApi(Build.VERSION_CODES.M)
public class PermissionRequester {
    /**
     * Texts for both default dialogs and for the denial toast in notifyDenied; one instance per
     * requester, edited in place through getDialogConfig.
     */
    private DialogConfig dialogConfig = new DialogConfig();
    /**
     * Callback, permissions and grantResults describe the single request being tracked; each call
     * to request replaces them.
     */
    private PermissionCallback2 callback;
    /**
     * Per-permission results from checkPermissions, aligned by index with permissions; refreshed
     * by requestIfNeeded and again in onActivityResult.
     */
    private int[] grantResults;
    private String[] permissions;
    //request code
    private int requestCode;

    /**
     * Returns the live instance, so chained setters on it change the texts of any dialog or toast
     * shown afterwards.
     */
    public DialogConfig getDialogConfig() {
        return dialogConfig;
    }

    /**
     * permissionGranted receives the full requested list once every entry is granted. Each boolean
     * method returning true tells this class to skip its own dialog or toast, leaving the callback
     * to finish the flow, through the TipCallback for the two tip methods.
     */
    public interface PermissionCallback2 {
        void permissionGranted(@NonNull String[] permissions);

        /**
         * 当用户消极应对权限请求且选择了不在提醒时,你可以根据这些信息提示用户去设置页面去申请权限
         *
         * @param cb 当用户选择同意去设置页面去授权时调用此方法
         * @return 如果经过你判断需要告诉用户，则返回true, 同时不会弹出系统默认的提示
         */
        boolean shouldToSetting(@NonNull String[] permissions, @NonNull int[] grantResults, @NonNull TipCallback cb);

        /**
         * 需要向用户说明申请权限的理由时调用
         *
         * @param cb 用户同意或取消去授权时调用
         * @return 返回true则不会弹出默认的提示
         */
        boolean shouldTipUser(@NonNull String[] permissions, @NonNull int[] grantResults, @NonNull TipCallback cb);

        /**
         * 权限请求被拒绝
         *
         * @return true 代表你需要自己处理
         */
        boolean permissionDenyed(@NonNull String[] permissions, @NonNull int[] grantResults);
    }

    /**
     * Given to shouldTipUser and shouldToSetting. proceed re-issues the runtime request or opens
     * the app settings screen respectively, while cancel leads to the same denial path as the
     * default dialog's negative button.
     */
    public interface TipCallback {
        void proceed();

        void cancel();
    }

    /**
     * 在这里去申请需要的权限吧
     *
     * @param requestCode req code
     * @param permissions 可以同时申请多个, 但建议不要理他那么多不相干的权限告诉用户
     * @description 会根据Android版本,自动处理申请的权限
     */
    public void request(@NonNull Object ctx, int requestCode, @NonNull PermissionCallback2 callback, @NonNull String... permissions) {
        Log.d("PermissionUtils", "请求权限:" + TextUtils.join(",", permissions));
        // Validation runs before any field is assigned, so a rejected call throws
        // IllegalArgumentException and leaves the previous request's state untouched.
        validateRequest(ctx, callback, permissions);
        this.requestCode = requestCode;
        this.callback = callback;
        this.permissions = permissions;
        // requestIfNeeded reads this.permissions and checkSpecialPermission reads
        // this.requestCode, so the fields must be set before this call.
        requestIfNeeded(ctx, callback);
    }

    /**
     * 同 request, permissionsLabel 未使用
     */
    public void requestWithLabel(@NonNull final Object ctx, String permissionsLabel, int requestCode, @NonNull PermissionCallback2 callback, @NonNull final String... permissions) {
        request(ctx, requestCode, callback, permissions);
    }

    /**
     * 系统权限请求结果回调处理
     * 如果是申请了特殊权限--当用户点击或者返回结果出来的时候,会回调{@see onActivityResult}
     */
    // 处理权限回调
    public void onRequestPermissionsResult(@NonNull final Object ctx, final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        Log.d("PermissionUtils", "onRequestPermissionsResult:" + TextUtils.join(",", permissions)
                + ",result=" + Arrays.toString(grantResults));
        // Results for another request code belong to someone else and are ignored. An empty list,
        // which the system can deliver when the request is interrupted, is handled as a refusal.
        if (requestCode != this.requestCode) {
            return;
        }

        if (permissions == null || permissions.length == 0) {
            Log.d("PermissionUtils", "permission list is empty");
            // The denial callback receives a fresh check of the stored list rather than the empty
            // arrays delivered by the system.
            notifyDenied(ctx, this.permissions, checkPermissions(ctx, this.permissions));
            return;
        }
        // 同意了权限
        if (areResultsGranted(grantResults)) {
            //同意了权限
            Log.d("PermissionUtils", "all permission granted:" + TextUtils.join(",", permissions));
            callback.permissionGranted(permissions);
            return;
        }

        // 用户选择了不在询问,则引导用户去设置页面申请权限
        boolean[] neverAskAgains = findNeverAskAgain(ctx, permissions, grantResults);
        // 0 means nothing flagged, -1 means all flagged, and -2 means a mix; for example, CAMERA
        // flagged and RECORD_AUDIO denied normally give [true, false] and therefore -2.
        int count = resolveGrantState(neverAskAgains);
        Log.d("PermissionUtils", "user tell no tip again");


        // Both negative values lead here, so one flagged permission is enough to steer the user to
        // the settings screen, since the runtime dialog would not appear again for it.
        if (count < 0) {
            // 引导用户去设置页面申请权限
            if (!callback.shouldToSetting(permissions, grantResults, new TipCallback() {
                @Override
                public void proceed() {
                    openAppSettings(ctx, requestCode);
                }

                @Override
                public void cancel() {
                    notifyDenied(ctx, permissions, grantResults);
                }
            })) {
                // The positive button opens app settings; the negative button and dismissing the
                // dialog both report denial with the results just received.
                new AlertDialog.Builder(getContext(ctx))
                        .setTitle(dialogConfig.settingTitle)
                        .setMessage(dialogConfig.settingContent)
                        .setPositiveButton(dialogConfig.positiveText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openAppSettings(ctx, requestCode);
                            }
                        })
                        .setNegativeButton(dialogConfig.negativeText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.i("PermissionUtils", "cancel: 用户不同意去授权");
                                notifyDenied(ctx, permissions, grantResults);
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Log.i("PermissionUtils", "cancel: 用户不同意去授权");
                        notifyDenied(ctx, permissions, grantResults);
                    }
                })
                        .create()
                        .show();
            }
        } else {
            // A plain denial that the system can still ask about again is reported straight away,
            // with no dialog.
            notifyDenied(ctx, permissions, grantResults);
        }
    }

    public void onActivityResult(@NonNull final Object ctx, int requestCode, int resultCode, Intent data) {
        if (this.requestCode != requestCode) {
            return;
        }
        Context context = getContext(ctx);
        // A non-special request that reaches here came back from the app details screen opened
        // after a never-ask-again denial; every permission is re-checked and the whole list is
        // reported as granted or denied.
        if (!isSingleSpecialPermission(permissions)) {
            grantResults = checkPermissions(ctx, permissions);
            if (isAllGranted(permissions, grantResults)) {
                callback.permissionGranted(permissions);
            } else {
                notifyDenied(ctx, permissions, grantResults);
            }
            return;
        }

        // 版本问题,目前无法判断
        int sdk = Build.VERSION.SDK_INT;
        // Below API 23 no callback is made at all.
        if (sdk < Build.VERSION_CODES.M) {
            return;
        }

        if (permissions.length == 0) {
            Log.e("PermissionUtils", "permissions.length is illegal");
            return;
        }

        // validateRequest allows a special permission only on its own, so in this branch the array
        // holds exactly that one entry.
        final String permission = permissions[0];
        // ====================WRITE SETTINGS PERMISSION ==============================================
        if (isWriteSettingsPermission(permission)) {
            // grantResults is refreshed so the denial callback gets current values, while the
            // decision itself uses the direct Settings check.
            grantResults = checkPermissions(ctx, permissions);

            if (hasWriteSettingsPermission(context)) {
                callback.permissionGranted(permissions);
            } else {
                notifyDenied(ctx, permissions, grantResults);
            }
            return;
        }

        // ====================OVERLAY PERMISSION==============================================
        if (isOverlayPermission(permission)) {
            grantResults = checkPermissions(ctx, permissions);
            if (sdk >= Build.VERSION_CODES.M) {
                if (hasOverlayPermission(context)) {
                    callback.permissionGranted(permissions);
                } else {
                    notifyDenied(ctx, permissions, grantResults);
                }
            }
            return;
        }

        // ====================INSTALL PACKAGES PERMISSION ================================
        if (isInstallPackagesPermission(permission)) {
            grantResults = checkPermissions(ctx, permissions);
            // Below API 26 canInstallPackages returns true, so this branch reports granted there.
            if (canInstallPackages(context)) {
                callback.permissionGranted(permissions);
            } else {
                notifyDenied(ctx, permissions, grantResults);
            }
            return;
        }

        Log.w("PermissionUtils", "unknown permission request:" + permission);
    }

    public void openAppSettings(@NonNull final Object ctx, int requestCode) {
        // A "package" scheme URI with this app's package name targets its own entry in the system
        // app details screen.
        Uri packageURI = Uri.fromParts("package", getContext(ctx).getPackageName(), null);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        // The launch goes through the same host object that was passed to request, so the result
        // comes back to the host that forwards onActivityResult; any other type throws.
        if (ctx instanceof Activity) {
            ((Activity) ctx).startActivityForResult(intent, requestCode);
        } else if (ctx instanceof android.app.Fragment) {
            ((android.app.Fragment) ctx).startActivityForResult(intent, requestCode);
        } else if (ctx instanceof Fragment) {
            ((Fragment) ctx).startActivityForResult(intent, requestCode);
        } else {
            throw new IllegalArgumentException("ctx must be Activity or Fragment.");
        }
    }

    /**
     * 检查申请的权限的授权结果
     *
     * @return 每个权限的授权结果
     */
    @TargetApi(Build.VERSION_CODES.M)
    public int[] checkPermissions(@NonNull final Object ctx, @NonNull String[] permissions) {
        // Unlike areResultsGranted, a null or empty list throws here instead of returning a value.
        if (permissions == null || permissions.length == 0)
            throw new IllegalArgumentException("请至少申请一个权限");

        int[] grantResult = new int[permissions.length];
        // Before API 23, permissions are granted at install time, so every entry is reported as
        // PERMISSION_GRANTED without any query.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            for (int i = 0; i < grantResult.length; i++) {
                grantResult[i] = PackageManager.PERMISSION_GRANTED;
            }
            return grantResult;
        }

        Context context = getContext(ctx);

        // index keeps grantResult aligned with permissions; for example, [CAMERA,
        // SYSTEM_ALERT_WINDOW] with camera allowed and overlays not allowed yields [0, -1].
        int index = 0;
        for (String permission : permissions) {
            // ========================WRITE SETTINGS PERMISSION==============================
            if (isWriteSettingsPermission(permission)) {
                // Special permissions are answered by their own Settings or PackageManager query
                // instead of checkPermission, and mapped to 0 or -1, the values of
                // PERMISSION_GRANTED and PERMISSION_DENIED.
                grantResult[index] = hasWriteSettingsPermission(context) ? PackageManager.PERMISSION_GRANTED : -1;
            }

            // =========================OVERLAY PERMISSION===================================
            else if (isOverlayPermission(permission)) {
                grantResult[index] = hasOverlayPermission(context) ? PackageManager.PERMISSION_GRANTED : -1;
            }

            // ====================== INSTALL PACKAGES PERMISSION=================================
            else if (isInstallPackagesPermission(permission)) {
                grantResult[index] = canInstallPackages(context) ? PackageManager.PERMISSION_GRANTED : -1;
            } else {
                // Each other permission gets the system's answer for this process's pid and uid,
                // either PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1).
                grantResult[index] = checkPermission(context, permission);
            }
            index++;
        }

        return grantResult;
    }

    /**
     * 检查给定的授权结果
     *
     * @param permissions 授权结果
     * @return true :所有授权通过, false: 结果为空或有一个权限拒绝授权
     */
    public boolean areResultsGranted(int... permissions) {
        // A null or empty array counts as not granted, whereas isAllGranted treats an empty array
        // as all granted.
        if (permissions == null || permissions.length == 0)
            return false;
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i] != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * Returns true when the special permission is already held. Otherwise it opens the matching
     * system settings screen under the stored requestCode and returns false, leaving the outcome
     * to onActivityResult; a non-special permission throws.
     */
    public boolean checkSpecialPermission(@NonNull final Object ctx, String permission) {
        // ====================WRITE SETTINGS PERMISSION==========================================
        Context context = getContext(ctx);
        if (isWriteSettingsPermission(permission)) {
            if (!hasWriteSettingsPermission(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                // The write-settings screen is scoped to this app through a package URI, while the
                // overlay intent below carries no data.
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                // Uses the requestCode field, so request must have stored it before this runs.
                startActivityFor(ctx, intent, requestCode);
                return false;
            }
        }

        // ====================OVERLAY PERMISSION ===============================================
        else if (isOverlayPermission(permission)) {
            if (!hasOverlayPermission(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                startActivityFor(ctx, intent, requestCode);
                return false;
            }
        }
        // ===================INSTALL PACKAGES PERMISSION========================================
        else if (isInstallPackagesPermission(permission)) {
            // Below API 26 this branch opens nothing and falls through to return true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!canInstallPackages(context)) {
                    Uri packageURI = Uri.parse("package:" + context.getPackageName());
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                    startActivityFor(ctx, intent, requestCode);
                    return false;
                }
            }
        } else {
            throw new IllegalArgumentException("unsupported special permission.");
        }
        return true;
    }

    /**
     * Same host-type dispatch as openAppSettings, used for the three special settings screens.
     */
    private void startActivityFor(Object ctx, Intent intent, int reqCode) {
        if (ctx instanceof Activity) {
            ((Activity) ctx).startActivityForResult(intent, reqCode);
        } else if (ctx instanceof android.app.Fragment) {
            ((android.app.Fragment) ctx).startActivityForResult(intent, reqCode);
        } else if (ctx instanceof Fragment) {
            ((Fragment) ctx).startActivityForResult(intent, reqCode);
        } else {
            throw new IllegalArgumentException("ctx must be Activity or Fragment.");
        }
    }

    /**
     * 检查权限
     *
     * @return 授权结果, 0 为已授权
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private int checkPermission(@NonNull Context context, String permission) {
        // The result is PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1), the same codes the
        // runtime dialog reports.
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }

    /**
     * 悬浮窗权限是否准备好了
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean hasOverlayPermission(@NonNull Context context) {
        return Settings.canDrawOverlays(context);
    }

    /**
     * 是否拥有修改系统设置权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean hasWriteSettingsPermission(@NonNull Context context) {
        return Settings.System.canWrite(context);
    }

    /**
     * 是否可以安装软件
     */
    private boolean canInstallPackages(@NonNull Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The per-app permission to install unknown apps exists from API 26; earlier levels
            // are treated as allowed.
            return context.getPackageManager().canRequestPackageInstalls();
        }
        return true;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 一些辅助方法
    ///////////////////////////////////////////////////////////////////////////

    private void requestIfNeeded(@NonNull final Object ctx, @NonNull PermissionCallback2 callback) {
        // 获取授权结果
        String[] permissions = this.permissions;
        // Stored in the field; the denial paths of the rationale dialog report these pre-request
        // values.
        grantResults = checkPermissions(ctx, permissions);
        if (isAllGranted(permissions, grantResults)) {
            // Permissions already held succeed immediately, without any system dialog or later
            // onRequestPermissionsResult.
            callback.permissionGranted(permissions);
            return;
        }
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt < Build.VERSION_CODES.M) {
            // 版本问题,目前无法判断
            return;
        }
        // The full list is passed on, including entries already granted, so the runtime request
        // covers all of them.
        dispatchRequest(ctx, permissions, grantResults);
    }

    /**
     * A lone special permission goes to its settings screen through checkSpecialPermission; any
     * other list goes to the rationale check and then the runtime request.
     */
    private void dispatchRequest(@NonNull final Object ctx, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        // 分发处理
        if (isSingleSpecialPermission(permissions)) {
            // 申请特殊权限
            checkSpecialPermission(ctx, permissions[0]);
        } else {
            // 申请权限,需要将需要申请的权限告诉用户
            showRationaleOrRequest(ctx, permissions, grantResults);
        }
    }

    /**
     * Only grantResults is examined, so an empty array yields true.
     */
    private boolean isAllGranted(String[] permissions, int[] grantResults) {
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks the host type, the callback and a non-empty list. A special permission is allowed
     * only as the sole entry: [SYSTEM_ALERT_WINDOW] passes, but [CAMERA, SYSTEM_ALERT_WINDOW]
     * throws, because the two kinds are requested through different mechanisms.
     */
    private void validateRequest(@NonNull Object ctx, @NonNull PermissionCallback2 callback, @NonNull String[] permissions) {
        if (ctx == null) {
            throw new IllegalArgumentException("ctx cannot be null");
        }
        if (!(ctx instanceof Activity || ctx instanceof Fragment || ctx instanceof android.app.Fragment)) {
            throw new IllegalArgumentException("ctx must be Fragment or Activity");
        }

        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }

        if (permissions == null || permissions.length == 0) {
            throw new IllegalArgumentException("you must apply one permission at least");
        }

        // 特殊权限只能单独申请
        if (permissions.length > 1) {
            for (String permission : permissions) {
                if (isSpecialPermission(permission)) {
                    throw new IllegalArgumentException("特殊权限只能单独申请(如悬浮窗,修改系统设置等)");
                }
            }
        }
    }

    /**
     * Returns true as soon as one permission needs a rationale; a null or empty list gives false.
     */
    private boolean anyShouldShowRationale(@NonNull Object ctx, String[] permissions) {
        if (permissions == null || permissions.length == 0)
            return false;
        for (int i = 0; i < permissions.length; i++) {
            if (shouldShowRationale(ctx, permissions[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Delegates to the host's shouldShowRequestPermissionRationale, which is true after an
     * ordinary denial that the system can still ask about.
     */
    private boolean shouldShowRationale(@NonNull Object ctx, String permission) {
        if (ctx instanceof Activity) {
            return ((Activity) ctx).shouldShowRequestPermissionRationale(permission);
        } else if (ctx instanceof Fragment) {
            return ((Fragment) ctx).shouldShowRequestPermissionRationale(permission);
        } else if (ctx instanceof android.app.Fragment) {
            return ((android.app.Fragment) ctx).shouldShowRequestPermissionRationale(permission);
        }
        throw new IllegalArgumentException("ctx must be Activity or Fragment.");
    }

    /**
     * Returns null for an empty list, which resolveGrantState turns into 0.
     */
    private boolean[] findNeverAskAgain(@NonNull final Object ctx, String[] permissions, int[] grantResults) {
        if (permissions == null || permissions.length == 0) {
            return null;
        }
        boolean[] neverAskAgains = new boolean[permissions.length];

        for (int i = 0; i < permissions.length; i++) {
            // Both tests are needed: a granted permission never counts, and a denied one still
            // eligible for a rationale can be asked for again normally. A null grantResults flags
            // a permission on the rationale test alone.
            if ((!shouldShowRationale(ctx, permissions[i])) && (grantResults == null || grantResults[i] == PackageManager.PERMISSION_DENIED)) {
                Log.d("PermissionUtils", "this permission is set no tip again:" + permissions[i]);
                neverAskAgains[i] = true;
            } else {
                neverAskAgains[i] = false;
            }
        }
        return neverAskAgains;
    }

    private boolean isSpecialPermission(String permission) {
        return isOverlayPermission(permission) || isWriteSettingsPermission(permission) || isInstallPackagesPermission(permission);
    }

    /**
     * Relies on validateRequest having rejected special permissions in longer lists.
     */
    private boolean isSingleSpecialPermission(String[] permissions) {
        return permissions.length == 1 && isSpecialPermission(permissions[0]);
    }

    /**
     * Calling equals on the constant makes a null argument return false instead of throwing.
     */
    private boolean isWriteSettingsPermission(String permission) {
        return Manifest.permission.WRITE_SETTINGS.equals(permission);
    }

    private boolean isOverlayPermission(String permission) {
        return Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission);
    }

    private boolean isInstallPackagesPermission(String permission) {
        return Manifest.permission.REQUEST_INSTALL_PACKAGES.equals(permission);
    }

    /**
     * If any permission needs a rationale, the callback may handle it through shouldTipUser;
     * otherwise the default dialog offers to request again or to give up. When no rationale is
     * needed, the runtime request goes out directly.
     */
    private void showRationaleOrRequest(@NonNull final Object ctx, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        //询问用户权限,并在适当的时机再次请求权限
        //需要告诉用户理由
        if (anyShouldShowRationale(ctx, permissions)) {
            Log.d("PermissionUtils", "need show permission tip");
            if (!callback.shouldTipUser(permissions, grantResults, new TipCallback() {
                @Override
                public void proceed() {
                    Log.i("PermissionUtils", "proceed:用户同意去授权");
                    // requestCode here is the field, read when proceed runs.
                    requestFromContext(ctx, requestCode, permissions);
                }

                @Override
                public void cancel() {
                    Log.i("PermissionUtils", "cancel: 用户不同意去授1权");
                    // Reports the pre-request grantResults captured when this TipCallback was
                    // built.
                    notifyDenied(ctx, permissions, grantResults);
                }
            })) {
                new AlertDialog.Builder(getContext(ctx))
                        .setTitle(getDialogConfig().rationaleTitle)
                        .setMessage(dialogConfig.rationaleContent)
                        .setPositiveButton(dialogConfig.positiveText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestFromContext(ctx, requestCode, permissions);
                            }
                        })
                        .setNegativeButton(dialogConfig.negativeText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.i("PermissionUtils", "cancel: 用户不同意去授权");
                                notifyDenied(ctx, permissions, grantResults);
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Log.i("PermissionUtils", "cancel: 用户不同意去授权");
                        notifyDenied(ctx, permissions, grantResults);
                    }
                })
                        .create()
                        .show();
            }
        } else {
            Log.d("PermissionUtils", "don't need show permission tip");
            requestFromContext(ctx, requestCode, permissions);
        }
    }

    /**
     * The system answers through the host's onRequestPermissionsResult, which must forward the
     * call to this class for the requestCode match.
     */
    private void requestFromContext(@NonNull Object ctx, int requestCode, @NonNull String... permissions) {
        if (ctx instanceof Activity) {
            ((Activity) ctx).requestPermissions(permissions, requestCode);
        } else if (ctx instanceof Fragment) {
            ((Fragment) ctx).requestPermissions(permissions, requestCode);
        } else if (ctx instanceof android.app.Fragment) {
            ((android.app.Fragment) ctx).requestPermissions(permissions, requestCode);
        } else {
            throw new IllegalArgumentException("ctx must be Activity or Fragment.");
        }
    }

    /**
     * The callback is asked first; a true return suppresses the toast.
     */
    private void notifyDenied(@NonNull Object ctx, String[] permissions, int[] grantResults) {
        // 回调方自行处理拒绝时, 不再弹出默认提示
        if (callback.permissionDenyed(permissions, grantResults)) {
            return;
        }
        String msg = getDialogConfig().deniedTip;
        // deniedTip starts as null, so a toast appears only after setDeniedTip or setTipText
        // supplied text.
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(getContext(ctx), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * For fragments this returns the hosting activity, which the dialogs, toasts and permission
     * checks then use.
     */
    private Context getContext(@NonNull Object ctx) {
        if (ctx instanceof Activity) {
            return (Context) ctx;
        } else if (ctx instanceof Fragment) {
            return ((Fragment) ctx).getActivity();
        } else if (ctx instanceof android.app.Fragment) {
            return ((android.app.Fragment) ctx).getActivity();
        } else {
            throw new IllegalArgumentException("ctx must be Activity or Fragment.");
        }
    }

    /**
     * Any flagged entry sets neg to -1 and any unflagged entry sets pos to 1. So [false, false]
     * gives 0, [true, true] gives -1, [true, false] gives -2, and null or empty gives 0.
     */
    private int resolveGrantState(boolean[] neverAskAgains) {
        if (neverAskAgains == null || neverAskAgains.length == 0) {
            return 0;
        }
        int pos = 0;
        int neg = 0;
        for (int i = 0; i < neverAskAgains.length; i++) {
            if (neverAskAgains[i]) {
                neg = -1;
            } else {
                pos = 1;
            }
        }

        if (pos != 0 && neg == -1) {
            return -2;
        }

        return neg;
    }

    /**
     * The settings title, rationale title and button texts have defaults, while deniedTip,
     * rationaleContent and settingContent start null. Every setter returns this so calls can be
     * chained.
     */
    public static class DialogConfig {
        private String deniedTip;
        private String settingTitle = "需要打开设置页面去申请授权";
        private String rationaleTitle = "您需要申请权限以继续";
        private String rationaleContent;
        private String settingContent;
        private String positiveText = "去授权";
        private String negativeText = "取消";

        /**
         * Like the setters below, null or blank values are ignored.
         */
        public DialogConfig setTitle(String title) {
            // An alias for the rationale dialog title, not the settings dialog title.
            return setRationaleTitle(title);
        }

        public DialogConfig setTipText(String tip) {
            // An alias that sets the denial toast text.
            return setDeniedTip(tip);
        }

        public DialogConfig setContent(String content) {
            // Whitespace-only text counts as blank because it is trimmed before the comparison.
            if (content != null && !content.trim().equals("")) {
                this.rationaleContent = content;
            }
            return this;
        }

        public DialogConfig setSettingContent(String content) {
            if (content != null && !content.trim().equals("")) {
                this.settingContent = content;
            }
            return this;
        }

        public DialogConfig setPositiveText(String text) {
            if (text != null && !text.trim().equals("")) {
                this.positiveText = text;
            }
            return this;
        }

        public DialogConfig setNegativeText(String text) {
            if (text != null && !text.trim().equals("")) {
                this.negativeText = text;
            }
            return this;
        }

        public DialogConfig setDeniedTip(String tip) {
            if (tip == null || tip.trim().equals("")) {
                return this;
            }
            this.deniedTip = tip;
            return this;
        }

        public DialogConfig setRationaleTitle(String tip) {
            if (tip == null || tip.trim().equals("")) {
                return this;
            }
            this.rationaleTitle = tip;
            return this;
        }

        public DialogConfig setSettingTitle(String tip) {
            if (tip == null || tip.trim().equals("")) {
                return this;
            }
            this.settingTitle = tip;
            return this;
        }
    }
}
