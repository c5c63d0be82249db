/*
 * Shows a popup anchored to the bottom of a dimmed activity window, offering album, camera and
 * cancel options, and reports the choice to a PhotoSelectorListener. showPopup builds a fresh
 * PopupWindow on each call, halves the window alpha and installs a dismiss listener that restores
 * it. onOptionClicked fires onAlbumSelected or onCameraSelected, clears notifyOnDismiss and closes
 * the popup. The dismiss listener calls onDismiss only while that flag is still set, so a non-null
 * listener hears exactly one of the three callbacks for each showing.
 */
package com.webank.cfasdk.components;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.webank.cfasdk.R;

public class PhotoSelectorPopup {
    private final Activity activity;
    private PopupWindow popupWindow;

    private final PhotoSelectorListener listener;

    public PhotoSelectorPopup(Activity activity, PhotoSelectorListener
            listener) {
        this.activity = activity;
        this.listener = listener;
    }

    // Whether dismissing the popup should notify the listener; cleared when an option was chosen
    private boolean notifyOnDismiss = true;

    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void showPopup() {
        // Returns without showing anything when the activity is missing, finishing or destroyed,
        // so nothing is attached to a window that is going away.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        View contentView = View.inflate(activity, R.layout.layout_cfa_popup_photo_selector, null);
        TextView tvAlbum = contentView.findViewById(R.id.tv_album);
        TextView tvCamera = contentView.findViewById(R.id.tv_camera);
        TextView tvCancel = contentView.findViewById(R.id.tv_cancel);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        // Focusable together with outside-touchable lets outside taps and the back key close the
        // popup, and both pass through the dismiss listener below.
        popupWindow.setFocusable(true);
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.5f;
        activity.getWindow().setAttributes(lp);
        // Set here as well as after each dismiss, so every new showing starts out notifying.
        notifyOnDismiss = true;
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
                // onDismiss fires for cancel, outside taps and back, but not after album or
                // camera.
                if (listener != null && notifyOnDismiss) {
                    listener.onDismiss();
                }
                notifyOnDismiss = true;
            }
        });
        popupWindow.setAnimationStyle(R.style.main_menu_photo_anim);
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        View.OnClickListener clickListener = v -> onOptionClicked(v);
        tvAlbum.setOnClickListener(clickListener);
        tvCamera.setOnClickListener(clickListener);
        tvCancel.setOnClickListener(clickListener);
    }

    private void onOptionClicked(View view) {
        int id = view.getId();
        if (id == R.id.tv_album) {
            if (this.listener != null) {
                listener.onAlbumSelected();
            }
            // Must be cleared before dismissPopup triggers the dismiss listener that reads it.
            notifyOnDismiss = false;
        } else if (id == R.id.tv_camera) {
            if (this.listener != null) {
                listener.onCameraSelected();
            }
            notifyOnDismiss = false;
        }
        // The cancel option reaches only this line, so it closes the popup with the flag still set
        // and the listener gets onDismiss.
        dismissPopup();
    }

    public interface PhotoSelectorListener {
        void onAlbumSelected();

        void onDismiss();

        void onCameraSelected();
    }
}
