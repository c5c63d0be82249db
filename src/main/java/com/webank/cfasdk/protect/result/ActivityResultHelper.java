/*
 * Routes startActivityForResult and requestPermissions through one retained, viewless
 * ResultFragment per activity, found by tag or added on first use. Each call takes the next value
 * of the fragment's nextCode counter as its request code and parks its callback, a listener or a
 * subject, under that code in a SparseArray. The fragment's result callback looks the code up,
 * removes the entry and calls it once. Results and permissions draw from the same counter, so
 * their codes never collide within one fragment.
 */
package com.webank.cfasdk.protect.result;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;

import io.reactivex.subjects.PublishSubject;

/**
 * Starts activities for a result from any FragmentActivity through a headless fragment, and hands
 * the result code (also the non-standard ones) and data to a listener. The same fragment asks for
 * runtime permissions (PermissionHelper).
 */
public class ActivityResultHelper {
    /**
     * fragment() looks the fragment up by this tag, so repeated calls on one activity share a
     * single instance and its counter.
     */
    private static final String TAG = "cfa_result_fragment";
    private final ResultFragment fragment;

    public interface ActivityResultListener {
        void onActivityResult(int resultCode, Intent data);
    }

    private ActivityResultHelper(ResultFragment fragment) {
        this.fragment = fragment;
    }

    public static ActivityResultHelper with(FragmentActivity activity) {
        return new ActivityResultHelper(fragment(activity));
    }

    public void startForResult(Intent intent, ActivityResultListener listener) {
        // Post-increment: the first request gets code 1, the next 2, and so on.
        int requestCode = fragment.nextCode++;
        // Stored before the activity is started, so the result callback can always find its
        // listener.
        fragment.listeners.put(requestCode, listener);
        fragment.startActivityForResult(intent, requestCode);
    }

    /** The headless fragment of activity, added on first use. */
    public static ResultFragment fragment(FragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        ResultFragment fragment = (ResultFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new ResultFragment();
            // commitNow attaches the fragment synchronously, so a startActivityForResult or
            // requestPermissions call made right after this returns runs on an added fragment; a
            // plain commit would only queue the transaction.
            manager.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }

    public static class ResultFragment extends Fragment {
        private final SparseArray<ActivityResultListener> listeners = new SparseArray<>();
        private final SparseArray<PublishSubject<Boolean>> permissions = new SparseArray<>();
        private int nextCode = 1;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The retained instance is kept when the activity is recreated for a configuration
            // change, so the pending listeners, subjects and counter survive it.
            setRetainInstance(true);
        }

        /** Asks for permission; the subject gets whether it was granted. */
        public void requestPermission(String permission, PublishSubject<Boolean> result) {
            int requestCode = nextCode++;
            permissions.put(requestCode, result);
            requestPermissions(new String[]{permission}, requestCode);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The entry is removed right after the lookup, so each listener fires at most once; a
            // code with no stored listener is ignored.
            ActivityResultListener listener = listeners.get(requestCode);
            listeners.remove(requestCode);
            if (listener != null) {
                listener.onActivityResult(resultCode, data);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] grantResults) {
            PublishSubject<Boolean> result = permissions.get(requestCode);
            permissions.remove(requestCode);
            if (result != null) {
                // An empty grantResults array, which Android delivers when the request is
                // interrupted, counts as not granted.
                result.onNext(grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED);
                result.onComplete();
            }
        }
    }
}
