/*
 * Turns a runtime permission into an Observable<Boolean> that emits one answer and completes.
 * request returns true at once when the permission is already held; otherwise it returns a
 * PublishSubject that the dialog's buttons complete, either directly with false or by passing it
 * to the activity's headless ResultFragment, whose permission callback emits the system's answer.
 */
package com.webank.cfasdk.protect.permission;

import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.webank.cfasdk.components.CommonDialog;
import com.webank.cfasdk.protect.result.ActivityResultHelper;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Runtime permission with a rationale first: granted already -> true; else CommonDialog shows
 * title and message, and agreeing asks the system (the answer comes through), refusing gives false.
 */
public class PermissionHelper {
    /**
     * Only the static request method is meant to be used, so no instances are made.
     */
    private PermissionHelper() {
    }

    public static Observable<Boolean> request(FragmentActivity act, String title, String message, String permission) {
        if (ContextCompat.checkSelfPermission(act, permission) == PackageManager.PERMISSION_GRANTED) {
            return Observable.just(true);
        }
        // The subject is returned before either button is pressed; a PublishSubject only delivers
        // to subscribers present when it emits, so the caller must subscribe before the user taps.
        PublishSubject<Boolean> result = PublishSubject.create();
        new CommonDialog(act)
                .withTitle(title)
                .withMessage(message)
                .withPositiveText("同意")
                .withNegativeText("拒绝")
                .withListener(new CommonDialog.ButtonListener() {
                    @Override
                    public void onPositive() {
                        // The fragment stores the subject under a new request code and completes
                        // it from onRequestPermissionsResult, so the system's grant or denial
                        // reaches the caller's subscription.
                        ActivityResultHelper.fragment(act).requestPermission(permission, result);
                    }

                    @Override
                    public void onNegative() {
                        result.onNext(false);
                        result.onComplete();
                    }
                })
                .show();
        return result;
    }
}
