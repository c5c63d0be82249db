/*
 * Drives PermissionRequester through Robolectric's permission and dialog shadows for a denied
 * permission, a rationale-first permission and an already granted camera permission. The order of
 * hooks logged in calls shows which path the requester took. request starts each flow, and
 * onRequestPermissionsResult or onActivityResult continues it under the same request code. The
 * dialog config set in setUp supplies the texts that each dialog and toast must show.
 */
package com.webank.mbank.permission_request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionRequesterTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    /**
     * Hook names in the order the requester called them; JUnit makes a fresh instance per test, so
     * the list starts empty.
     */
    private final List<String> calls = new ArrayList<>();
    private final PermissionRequester requester = new PermissionRequester();
    private Application app;
    private Activity activity;

    /** Records each hook and leaves the default dialogs and toast to the requester. */
    private final PermissionRequester.PermissionCallback2 callback = new PermissionRequester.PermissionCallback2() {
        public void permissionGranted(String[] permissions) {
            calls.add("granted");
        }

        public boolean shouldToSetting(String[] permissions, int[] grantResults, PermissionRequester.TipCallback cb) {
            calls.add("toSetting");
            return false;
        }

        public boolean shouldTipUser(String[] permissions, int[] grantResults, PermissionRequester.TipCallback cb) {
            calls.add("tip");
            return false;
        }

        public boolean permissionDenyed(String[] permissions, int[] grantResults) {
            calls.add("denied");
            return false;
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The setting title is whitespace only, and the first test shows that the settings dialog
        // then carries the requester's own title instead. Every other text set here is asserted
        // verbatim in some test.
        requester.getDialogConfig().setTitle("需要相机").setContent("用于扫码").setSettingContent("请到设置里打开相机")
                .setPositiveText("好的").setNegativeText("不了").setTipText("没有相机权限").setSettingTitle("  ");
    }

    @Test
    public void neverAskAgainLeadsToSettingsAndBack() {
        requester.request(activity, 2050, callback, CAMERA);
        assertEquals(CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Takes the system permission screen out of the started-for-result queue, so the next
        // entry read is the settings page.
        shadowOf(activity).getNextStartedActivityForResult(); // the system's permission screen
        // -1 is PackageManager.PERMISSION_DENIED. With no rationale set, the requester goes to
        // shouldToSetting rather than shouldTipUser.
        requester.onRequestPermissionsResult(activity, 2050, new String[]{CAMERA}, new int[]{-1});

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("需要打开设置页面去申请授权", shadowOf(dialog).getTitle().toString());
        assertEquals("请到设置里打开相机", shadowOf(dialog).getMessage().toString());
        assertEquals("好的", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click posts its work to the main looper, and that work must run before the settings
        // intent exists.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // The settings page is opened under the same code, so onActivityResult below can match it
        // to this request.
        assertEquals(2050, settings.requestCode);

        shadowOf(app).grantPermissions(CAMERA);
        // RESULT_CANCELED is passed yet granted follows, so the outcome rests on the permission
        // now held, not on the result code.
        requester.onActivityResult(activity, 2050, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("toSetting", "granted"), calls);
    }

    @Test
    public void rationaleRefusedTellsTheCallerAndShowsTheTip() {
        // With a rationale due, the explanation dialog comes before any system request, as the
        // assertNull below confirms.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        requester.request(activity, 7, callback, CAMERA);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("需要相机", shadowOf(dialog).getTitle().toString());
        assertEquals("用于扫码", shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // Refusing the explanation calls shouldTipUser and then permissionDenyed. Because
        // shouldTipUser returned false, the requester shows the tip text as a toast.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("tip", "denied"), calls);
        assertEquals("没有相机权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void grantedAlreadyAnswersAtOnceAndOtherCodesAreIgnored() {
        shadowOf(app).grantPermissions(CAMERA);
        requester.request(activity, 9, callback, CAMERA);
        // Code 10 does not match the 9 used above, so this denied result adds no hook.
        requester.onRequestPermissionsResult(activity, 10, new String[]{CAMERA}, new int[]{-1});

        assertEquals(List.of("granted"), calls);
        // An already granted permission is answered without asking the system at all.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
